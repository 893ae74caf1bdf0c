/*
 * Supplies the invite screen's view model, backed by a new InviteRepository.
 */
package com.my.app.ui.activity.invite;

import unnamed.BaseViewModel;

public class InviteActivityViewModel extends BaseViewModel<InviteRepository> {

    @Override
    public InviteRepository createRepository() {
        return new InviteRepository();
    }
}
