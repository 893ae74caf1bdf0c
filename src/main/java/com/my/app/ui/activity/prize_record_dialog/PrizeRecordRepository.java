/*
 * An empty BaseRepository subclass that gives the prize record dialog its repository type.
 */
package com.my.app.ui.activity.prize_record_dialog;

import unnamed.BaseRepository;

public class PrizeRecordRepository extends BaseRepository {
}
