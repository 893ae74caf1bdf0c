/*
 * Repository for the logout screen; it adds nothing to BaseRepository.
 */
package com.my.app.ui.activity.confirm_logout;

import unnamed.BaseRepository;

public class ConfirmLogoutRepository extends BaseRepository {
}
