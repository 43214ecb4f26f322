/*
 * Handles an HTTP string result for one session by counting the sessions in it and, when fewer
 * than five count, adding every configured relayer to Rlp for that session. The result is parsed
 * either as a generic JSON list or as a list of sync records, and syncMode chooses which. An empty
 * result skips parsing and goes straight to adding. Relays are added only when the relayer list
 * has more than one entry and PlayConfig allows adding relays. Status strings are posted to an
 * inner Handler.
 */
package com.gartera.h.relay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyviria.ppcore.Rlp;
import com.gartera.bean.ppcore.Relayer;
import com.gartera.bean.ppcore.RlpSync;
import com.gartera.config.PlayConfig;
import com.gartera.util.HttpHelper;
import com.gartera.util2.LogUtil;

import java.util.List;

/**
 * 会话数少于5时向 Rlp 添加中继节点
 */
public class RelayPeerAdder implements HttpHelper.StringCallback {
    private String sessionKey;
    /**
     * Chooses parseSyncList over parseRelayList in onResult.
     */
    private boolean syncMode;
    private List<Relayer> relayers;
    private MainHandler handler;

    /**
     * The Handler is created here, so it binds to the Looper of the constructing thread, and that
     * thread must have one.
     */
    public RelayPeerAdder(String key, List<Relayer> list, boolean syncMode) {

        sessionKey = key;
        relayers = list;
        this.syncMode = syncMode;
        handler = new MainHandler();
    }

    @Override
    public void onResult(String result) {
        LogUtil.noOp("httpCallBack:" + sessionKey + "\t" + result);
        // An empty or null result counts as zero sessions: "else" is posted and relays are added
        // without parsing.
        if (TextUtils.isEmpty(result)) {
            handler.sendResult("else");
            addRelays(true);
            return;
        }
        if (syncMode) {
            parseSyncList(result);
        } else {
            parseRelayList(result);
        }
    }

    private void parseRelayList(String json) {
        // Entries are only counted, so each one is parsed as a generic Object; a JSON null body
        // gives a null list and a size of zero.
        List<Object> list = new Gson().fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        LogUtil.noOp("rlpSess  size:" + size);
        handler.sendResult("rlpSess size:" + size);
        // Five is the threshold: four sessions adds relays, five does not.
        boolean isAdd = size < 5;
        addRelays(isAdd);
    }

    private void parseSyncList(String json) {
        List<RlpSync> list = new Gson().fromJson(json, new TypeToken<List<RlpSync>>() {
        }.getType());
        int size = 0;
        // A sync record counts only if its p field is longer than 6 characters, t is positive and
        // d is not 1.
        for (RlpSync sync : list) {
            if (sync.p.length() > 6 && sync.t > 0 && sync.d != 1) {
                size++;
            }
        }
        LogUtil.noOp("sync  size:" + size);
        boolean isAdd = size < 5;
        addRelays(isAdd);
    }


    private void addRelays(boolean isAdd) {
        LogUtil.noOp("isAdd:" + isAdd);
        if (!isAdd) {
            return;
        }
        // A list with zero or one relayer is treated like no list, so at least two are needed
        // before any peer is added.
        if (relayers == null || relayers.size() <= 1) {
            LogUtil.noOp("list is null");
            return;
        }
        LogUtil.noOp("list:" + relayers.size());
        if (!PlayConfig.getInstance().isAddRelay()) {
            LogUtil.noOp("config is return");
            return;
        }

        LogUtil.noOp("add:");
        // Every relayer is added with the final flag false, and duplicates in the list are passed
        // on as they are.
        for (Relayer r : relayers) {
            Rlp.addPeer(sessionKey, r.getPeerId(), r.getApp(), r.getIp(), r.getPort(), false);
        }
    }


    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = (String) msg.obj;
        }

        /**
         * Wraps the string in a new Message and queues it on this handler's Looper.
         */
        private void sendResult(String str) {
            Message msg = new Message();
            msg.obj = str;
            sendMessage(msg);
        }
    }
}
