/*
 * Supplies the expansion-file downloader service with its alarm receiver class name, a public key
 * and salt bytes. The key comes from passing three string resources to AppUtils2.decryptDes, and
 * the salt comes from MtripUtils.getSaltBytes using the app resources.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.services.ApkExpansionReceiver;
import com.reor_global.barbados.guide.R;

/**
 * Used to download the Expansion files
 */
public class ApkExpansionService extends DownloaderService {
	@Override
	public final String getAlarmReceiverClassName() {
        return ApkExpansionReceiver.class.getName();
    }

    @Override
    public final String getPublicKey() {
        // Stays null if any resource lookup or the decryption throws; the exception is logged and
        // null is returned.
        String pk = null;
        try {
            Context context = getApplicationContext();
            String pk_s = context.getString(R.string.ma_pi_sk);
            String pk_e = context.getString(R.string.ma_pi_em);
            String pk_ss = context.getString(R.string.ma_pi_ss);
            pk = AppUtils2.decryptDes(pk_s, pk_e, pk_ss);
        } catch (Exception e) {
           AppUtils.logException(e, false);
        }
        return pk;
    }

    @Override
    public final byte[] getSALT() {
        return MtripUtils.getSaltBytes(getApplicationContext().getResources());
    }
}
