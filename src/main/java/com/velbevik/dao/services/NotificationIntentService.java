/*
 * Stores notifications in the "notif" database and replays them, choosing by the "action" extra.
 * Action 111 saves the notification described by a nested intent. Action 110 re-sends each stored
 * row as an ordered broadcast and deletes the row only when some receiver changed the result code.
 * When no rows remain, it clears the has_message_nis preference. Other actions do nothing.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velbevik.dao.NotificationDatabase;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

public class NotificationIntentService extends BroadcastReceiver {


	/**
	 * This one intent is reused for every row; each row overwrites the same four extras before
	 * sending.
	 */
	private Intent notificationIntent = new Intent("com.velbevik.dl");
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final int mode = intent.getIntExtra("action", -1);

			switch (mode)
			{
				// store a notification
				case 111:
					NotificationDatabase databaseNotifications = null;
					try
					{
						databaseNotifications = new NotificationDatabase(context, "notif");
						// The details come from the nested intent under BRODCAST_INFO_INTENT. If
						// it is missing, the exception is swallowed and nothing is stored.
						Intent notificationIntent = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
						databaseNotifications.addNotification(notificationIntent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1),
								notificationIntent.getIntExtra("mode", -1),
								notificationIntent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
								notificationIntent.getStringExtra("BRODCAST_INFO_INTENT")
						);
					} catch (Exception e) {

					} finally {
						if (databaseNotifications != null)
							databaseNotifications.close();
					}
					break;

				// send the stored notifications
				case 110:
					NotificationDatabase storedNotifications = null;
					Cursor dbManager = null;
					try {

						storedNotifications = new NotificationDatabase(context, "notif");
						dbManager = storedNotifications.getNotifications();
						// A null cursor skips the loop; the database is still closed in finally.
						while (dbManager != null && dbManager.moveToNext())
						{
							notificationIntent.putExtra("mode", dbManager.getInt(dbManager.getColumnIndex("BROADCAST_MODE")));
							notificationIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", dbManager.getString(dbManager.getColumnIndex("TITLE")));
							// Kept final so the result receiver deletes exactly this row.
							final int notificationId = dbManager.getInt(dbManager.getColumnIndex("NOTIFICATION_ID"));
							notificationIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
							notificationIntent.putExtra("BRODCAST_INFO_INTENT", dbManager.getString(dbManager.getColumnIndex("BUNDLE")));
							// The result receiver runs after all other receivers, with
							// RESULT_CANCELED as the starting code.
							context.sendOrderedBroadcast(notificationIntent, null, new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {

									// an unchanged result code means no receiver handled the notification
									if (getResultCode() == Activity.RESULT_CANCELED)
										return;

									AppUtils.doNothingI();
									NotificationDatabase database= null;
									try
									{
										database = new NotificationDatabase(context, "notif");
										database.removeNotification(notificationId);
										Cursor remaining = database.getNotifications();
										// Once the last row is deleted, the has_message_nis
										// preference is set to false.
										if (remaining.getCount() == 0)
											AppPreferences.getInstance(context).setBoolean("has_message_nis", false);
										remaining.close();

									}catch (Exception e)
									{
										AppUtils.logException(e, false);
									} finally {
										if (database != null)
											database.close();
									}
								}
							}, null, Activity.RESULT_CANCELED, null, null);
						}
					}catch (Exception e)
					{
						AppUtils.logException(e, false);
					} finally {
						if (dbManager != null)
							dbManager.close();
						if (storedNotifications != null)
							storedNotifications.close();
					}
					break;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
