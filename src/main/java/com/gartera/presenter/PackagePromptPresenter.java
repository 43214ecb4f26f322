/*
 * Decides which package prompt to show from the configuration and from the purchased and free
 * package lists held in Session. When prompts are disabled, the view is told to submit at once.
 * Otherwise a type-filtered check (SDK mode) or a check of the first purchased package chooses an
 * expiry warning, a free-package reminder or another view call. Expiry checks record the package
 * name and remaining days in fields that the warning then reads. Free packages are reminded one at
 * a time through packageIndex, and each shown id is appended to a per-account stored string so it
 * is not shown again.
 */
package com.gartera.presenter;

import android.util.Log;

import com.gartera.Session;
import com.gartera.bean.response.bean.PackagesBean;
import com.gartera.callback.PackagesContract.PackagesCallback;
import com.gartera.config.AppConfig;
import com.gartera.util.prefs.AreaCodeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 套餐提示页 - presenter
 *
 */

public class PackagePromptPresenter {

    /**
     * Set by isExpiringSoon when it returns true, and read right afterwards by the onPayResult
     * calls.
     */
    private String packageName;
    private int remainingDays = 0;
    private PackagesCallback view;
    /**
     * Index of the next free package to consider; it only grows, so each package is considered at
     * most once per presenter.
     */
    private int packageIndex = 0;

    public PackagePromptPresenter(PackagesCallback view){
        this.view = view;
    }

    public void checkPackagePrompt() {
        if(!AppConfig.getInstance().isShowPackagePrompt()){
            if(view != null){
                view.onSubmit();
            }
        }else {
            checkPackages();
        }
    }

    public void showNextPackage() {
        Session session = Session.getInstance();
        List<PackagesBean> freeList = session.getFreePackages();
        // With no free list, or an index past its end, the sequence ends with onLoading.
        if(freeList != null && freeList.size() != 0 && freeList.size() > packageIndex){
            PackagesBean bean = freeList.get(packageIndex);
            packageIndex ++;
            // Packages not marked for reminding are skipped by recursing to the next index, so the
            // recursion depth grows with the number of skipped packages.
            if(!bean.isRemind()){
                showNextPackage();
                return;
            }
            AreaCodeUtils utils = AreaCodeUtils.getInstance();
            // Shown ids are stored concatenated under one key per account, and a package counts as
            // shown when its toKey form is a substring of that string.
            String key = "account_" + session.getAccount();
            String beanId = AreaCodeUtils.toKey(bean.getId());
            String value = utils.getValue(key);
            if(value.contains(beanId)){
                showNextPackage();
            }else{
                // The id is recorded before the view is called, so the package is suppressed next
                // time even if the view never displays it.
                value += beanId;
                utils.putValue(key, value);
                view.onPackageSelected(bean);
            }
        }else{
            view.onLoading();
        }
    }

    private void checkPackages(){
        Session session = Session.getInstance();
        List<PackagesBean> purchasedPackages = session.getPurchasedPackages();
        List<PackagesBean> freePackages = session.getFreePackages();
        // When both lists are null or empty the result is onRefresh; any package at all moves on
        // to the mode-specific check.
        if((purchasedPackages != null && purchasedPackages.size() != 0) ||
                (freePackages != null && freePackages.size() != 0)){
            if(AppConfig.getInstance().isGarteraSdk()){
                checkGarteraSdkPackages();
            }else {
                handleExpireState();
            }
        }else {
            view.onRefresh();
        }
    }

    private void checkGarteraSdkPackages() {
        Session session = Session.getInstance();
        int status = session.getStatus();
        List<PackagesBean> purchasedPackages = session.getPurchasedPackages();
        List<PackagesBean> freePackages = session.getFreePackages();
        // Only packages whose type array contains the session status count; for example, status 2
        // keeps a package with types {1, 2}.
        List<PackagesBean> pays = filterByType(purchasedPackages, status);
        List<PackagesBean> frees = filterByType(freePackages, status);
        if(pays.size() == 0 && frees.size() == 0){
            view.onCancel();
        }else if(pays.size() != 0){
            // The first paid package inside its reminder window triggers the warning and ends the
            // check, and onSubmit follows only if none is. Free packages matter only when no paid
            // package matches the status, giving onBack.
            for(PackagesBean pay: pays){
                if(isExpiringSoon(pay)){
                    view.onPayResult(packageName, remainingDays + "");
                    return;
                }
            }
            view.onSubmit();
        }else if(frees.size() != 0){
            view.onBack();
        }
    }

    private boolean isExpiringSoon(PackagesBean bean) {
        long endDate, currentDate;
        try {
            // Times are in seconds, and one day is added so a package still counts during its
            // final day. The server expiry and server clock are used unless the end is at most one
            // day (an expiry of zero or less) or the server time is not positive; in that case the
            // yyyy-MM-dd expires string and the device clock are used instead.
            endDate = bean.getExpiresTime() + 24 * 60 * 60;
            currentDate = Session.getInstance().getServerTime();
            if (endDate <= 24 * 60 * 60 || currentDate <= 0) {
                endDate = (parseExpireDate(bean.getExpires()) + 24 * 60 * 60 * 1000) / 1000;
                currentDate = System.currentTimeMillis() / 1000;
            }
            long interval = endDate - currentDate;
            int days = bean.getRemindDate();//提前提醒天数
            if (days > 0 && interval > 0) {
                // Whole days by integer division: for example, 3.5 days left gives 3, and with
                // remindDate 5 the result is true and remainingDays becomes 3. An expired package
                // or a remindDate of zero gives false, and any exception is printed and also gives
                // false.
                int date = (int) (interval / (24 * 60 * 60));
                if (date <= days) {
                    packageName = bean.getName();
                    remainingDays = date;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new list of the packages whose type array contains type; a package that lists the
     * same type twice is added twice.
     */
    private List<PackagesBean> filterByType(List<PackagesBean> list, int type){
        List<PackagesBean> beans = new ArrayList<>();
        for(PackagesBean bean : list){
            int[] types = bean.getType();
            if(types != null && types.length != 0) {
                for(int t:types){
                    if(t == type){
                        beans.add(bean);
                    }
                }
            }
        }
        return beans;
    }

    /**
     * 处理Tip弹窗功能
     */
    private void handleExpireState() {
        int expireTag = getExpireState();
        logError("expireTag:" + expireTag);
        // 1 shows the warning with the name and days recorded during getExpireState, 2 moves to
        // free-package reminders, 3 calls onBack, and any other value does nothing.
        switch (expireTag) {
            case 1:
                view.onPayResult(packageName, "" + remainingDays);
                break;
            case 2:
                showNextOrFinish();
                break;
            case 3:
                view.onBack();
                break;
        }
    }

    private void showNextOrFinish() {
        Session session = Session.getInstance();
        List<PackagesBean> beanList = session.getFreePackages();
        // A non-empty free list starts the reminder sequence, and an empty one leads to onSubmit.
        if(beanList.size() != 0){
            showNextPackage();
        }else {
            view.onSubmit();
        }
    }

    /**
     * @return 1有且快过期，2有套餐未过期，3无套餐
     */
    private int getExpireState() {
        Session session = Session.getInstance();
        List<PackagesBean> packagesBeanList = session.getPurchasedPackages();
        if (packagesBeanList != null && packagesBeanList.size() > 0) {
            // Only the first purchased package is checked for expiry.
            boolean alert = isExpiringSoon(packagesBeanList.get(0));
            if (alert) {
                // 即将过期
                return 1;
            }
        } else {
            return 3;
        }
        return 2;
    }

    private long parseExpireDate(String str) throws ParseException {
        // The pattern holds only a date, parsed in the device's default time zone, so the result
        // is midnight of that day in milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = format.parse(str);
        return date.getTime();
    }

    protected void logError(String msg) {
        Log.e("PackagePromptPresenter", msg + "");
    }
}
