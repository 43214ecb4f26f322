/*
 * Declares two callback contracts for an EPG screen: one for refresh and date selection, one for
 * the programs loaded for a date index or a failure code.
 */
package com.gartera.epg;

import com.gartera.bean.response.bean.EpgPrograms;

import java.util.List;

public interface EpgCallbacks {
    interface DateSelectListener {
        void onRefresh();

        void onDateSelected(int dateIndex);
    }

    interface ProgramsListener {
        void onProgramsLoaded(int dateIndex, List<EpgPrograms> programs);

        void onProgramsFailed(int code);
    }
}
