/*
 * Gives the logout screen a view model whose only role is to create an empty repository.
 */
package com.my.app.ui.activity.confirm_logout;

import unnamed.BaseViewModel;

public class ConfirmLogoutActivityViewModel extends BaseViewModel<ConfirmLogoutRepository> {
    @Override
    public ConfirmLogoutRepository createRepository() {
        return new ConfirmLogoutRepository();
    }
}
