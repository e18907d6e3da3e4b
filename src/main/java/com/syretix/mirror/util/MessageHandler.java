/*
 * Routes each decoded incoming BLE message by its type to parsing, persistence, outgoing replies
 * or registered callbacks. A lazily created singleton holds one callback per kind of data, each
 * set or replaced through its setter. Water-oil records are parsed and collected through
 * SyncDataParser until SYN_END, which hands the collected results to the ResponseCallback given to
 * dispatch, re-enables SyncSwitch and may clear OilDao. Some types send a confirmation back
 * through BleActions once handled.
 */
package com.syretix.mirror.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.ble.message.IncomingMessage;
import com.syretix.mirror.ble.message.YNFMessageType;
import com.syretix.mirror.database.OilDao;
import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.callback.HumitureCallback;
import com.syretix.mirror.health.callback.OilInfoCallback;
import com.syretix.mirror.health.callback.PowerCallback;
import com.syretix.mirror.health.callback.ResponseCallback;
import com.syretix.mirror.health.callback.UvCallback;
import com.syretix.mirror.health.callback.VersionCallback;

public class MessageHandler {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MessageHandler instance = null;
    private int ackCode = 0xAA;
    ResultListener messageListener;
    BindCallback bindCallback;
    private PowerCallback powerCallback;
    private VersionCallback versionCallback;
    private OilInfoCallback oilInfoCallback;
    private UvCallback uvCallback;
    private HumitureCallback humitureCallback;
    private Context context;

    private int timeoutSeconds = 60;

    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each setter stores one callback, replacing any earlier one; null stops delivery of that kind
     * of data.
     */
    public void setVersionCallback(VersionCallback callback) {
        this.versionCallback = callback;
    }

    public void setOilInfoCallback(OilInfoCallback callback) {
        this.oilInfoCallback = callback;
    }

    public void setUvCallback(UvCallback callback) {
        this.uvCallback = callback;
    }

    public void setPowerCallback(PowerCallback callback) {
        this.powerCallback = callback;
    }


    public void setHumitureCallback(HumitureCallback callback) {
        this.humitureCallback = callback;
    }

    /**
     * The first two calls' results are discarded; the message is then handled and the boolean
     * result dropped.
     */
    public void dispatch(ResponseCallback responseCallback, IncomingMessage message) {
        message.getMessageType();
        message.getBody().array();
        handleMessage(responseCallback, message);
    }

    @SuppressLint("NewApi")
    private boolean handleMessage(ResponseCallback responseCallback, IncomingMessage message) {

        YNFMessageType messageType = message.getMessageType();
        // array() returns the whole backing array, not just position to limit, so every length
        // check below measures the buffer's capacity.
        byte[] body = message.getBody().array();
        Logger.error("HandleMessageUtils", "--接收--" + HexUtils.toHexString(body));

        // Becomes true only for DATA_WATER_OIL, for DATA_WATER_OIL_WRONG with at least 13 bytes,
        // and for SYN_END; every other type, UNKNOWN included, returns false.
        boolean result = false;
        switch (messageType) {
            case RESPONSE_DATE:
                Logger.error("HandleMessageUtils", "Response Date Time set");
                break;
            case DATA_WATER_OIL:
                // The listener hears of success before parsing; records are parsed only from
                // bodies of 13 bytes or more, yet the result is true either way.
                if (messageListener != null) {
                    messageListener.onSuccess();
                }
                if (body.length >= 13) {
                    SyncDataParser.getInstance().parseRecords(body);
                }
                result = true;
                break;
            case DATA_WATER_OIL_WRONG:
                if (messageListener != null) {
                    messageListener.onFailure();
                }
                if (body.length >= 13) {
                    SyncDataParser.getInstance().parseRecords(body);
                    result = true;
                }
                break;
            case SYN_END:
                // Order: the optional confirmation goes out, collected results reach
                // responseCallback, syncing is switched back on, and only then may all stored oil
                // records be deleted.
                if (SyncSettings.sendSyncConfirm) {
                    BleActions.confirmSyncEnd();
                }
                SyncDataParser.getInstance().dispatchResults(context, responseCallback);
                SyncSwitch.setEnabled(true);
                if (SyncSettings.clearAfterSync) {
                    OilDao.getInstance(context).deleteAll();
                }
                result = true;
                break;
            case DATA_SINGLE_OIL:

                if (body.length >= 13) {
                    // decodeRecord can return null, in which case the callback is skipped; this
                    // case always returns false.
                    YNFOilInfo waterOilInfo = SyncDataParser.decodeRecord(body);

                    if (oilInfoCallback != null && waterOilInfo != null) {
                        oilInfoCallback.onOilInfo(waterOilInfo);
                    }
                }

                break;

            case DATA_HUMITURE:
                if (body.length >= 10) {

                    // Bytes 7 and 8 go to the humiture callback and byte 9 to the UV callback; a
                    // timestamp of 0 skips both callbacks, but the confirmation is still sent.
                    long time = SyncDataParser.parseTimestamp(false, body);
                    if (humitureCallback != null && time != 0) {
                        if (body.length >= 10) {
                            byte humidity = body[7];
                            byte sensitive = body[8];
                            humitureCallback.onRawData(time, humidity, sensitive);
                        }
                    }
                    if (uvCallback != null && time != 0) {
                        if (body.length >= 10) {
                            byte uv = body[9];
                            uvCallback.onRawPacket(time, uv);
                        }
                    }

                    //湿度发完，发紫外线
                    BleActions.confirmHumiture();
                }
                break;
            case DATA_UV:
                // Here the confirmation is sent only when a UV callback is set and the body has at
                // least 8 bytes; the timestamp is not checked for 0.
                if (uvCallback != null) {
                    if (body.length >= 8) {
                        long time = SyncDataParser.parseTimestamp(false, body);

                        byte uvValue = 0;
                        if (body.length >= 8) {
                            uvValue = body[7];
                        }
                        uvCallback.onRawPacket(time, uvValue);
                        BleActions.confirmUv();
                    }

                }
                break;

            case RESPONSE_DEVICE_POWER:
                if (powerCallback != null) {
                    // Passed as a signed byte, so a reading of 0xC8 arrives as -56.
                    byte power = body[0];
                    powerCallback.onPower(power);
                }
                break;

            case RESPONSE_DEVICE_VERSION:
                if (versionCallback != null) {
                    // Decodes the whole backing array with the platform default charset, UTF-8 on
                    // Android.
                    String version = new String(body);
                    versionCallback.onVersionReceived(version);
                }
                break;
            case RESPONSE_BIND:
                // Sends the date, requests history and sends the date again, then notifies
                // bindCallback.
                BleActions.sendDateTime();
                BleActions.requestHistoryData();
                BleActions.sendDateTime();
                if (bindCallback != null) {
                    bindCallback.onBound();
                }
                break;
        }
        return result;
    }

    public void setMessageListener(ResultListener listener) {
        this.messageListener = listener;
    }

    /**
     * Told of each water-oil data message: onSuccess for DATA_WATER_OIL, onFailure for
     * DATA_WATER_OIL_WRONG.
     */
    public interface ResultListener {
        public void onSuccess();

        public void onFailure();
    }

    public void setBindCallback(BindCallback callback) {
        this.bindCallback = callback;
    }

    public interface BindCallback {
        public void onBound();
    }

}
