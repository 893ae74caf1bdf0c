/*
 * Declares a BaseViewModel typed on PrizeRecordRepository whose createRepository returns null.
 */
package com.my.app.ui.activity.prize_record_dialog;

import unnamed.BaseViewModel;

public class PrizeRecordDialogActivityViewModel extends BaseViewModel<PrizeRecordRepository> {
    @Override
    public PrizeRecordRepository createRepository() {
        return null;
    }
}
