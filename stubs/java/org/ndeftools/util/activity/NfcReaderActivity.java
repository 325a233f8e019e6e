package org.ndeftools.util.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import org.ndeftools.EmptyRecord;
import org.ndeftools.Message;

/**
 * Stand-in for the ndeftools-util library's NfcReaderActivity, written from this app's calls.
 * An activity that reads NFC tags: while detecting and resumed it takes tags through foreground
 * dispatch, and each NFC intent (the one it was started with or one that arrives later) is handed
 * to readNdefMessage, readEmptyNdefMessage or readNonNdefMessage.
 */
public abstract class NfcReaderActivity extends FragmentActivity {

    private NfcAdapter mNfcAdapter;
    private boolean mDetecting;
    private boolean mResumed;

    /** Reports the NFC setting being turned on or off. */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
            if (state == NfcAdapter.STATE_ON) {
                onNfcStateChange(true);
            } else if (state == NfcAdapter.STATE_OFF) {
                onNfcStateChange(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            onNfcFeatureNotFound();
        } else if (savedInstanceState == null) {
            // A recreated activity has already read the intent it was started with.
            readIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mNfcAdapter != null) {
            registerReceiver(mStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
            if (mNfcAdapter.isEnabled()) {
                onNfcStateEnabled();
            } else {
                onNfcStateDisabled();
            }
            if (mDetecting) {
                enableForegroundDispatch();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mNfcAdapter != null) {
            unregisterReceiver(mStateReceiver);
            if (mDetecting) {
                mNfcAdapter.disableForegroundDispatch(this);
            }
        }
        mResumed = false;
        super.onPause();
    }

    /**
     * Turns tag detection on or off. Foreground dispatch only runs while the activity is
     * resumed, so a call before onResume takes effect there.
     */
    public void setDetecting(boolean detecting) {
        if (mNfcAdapter != null && mResumed && detecting != mDetecting) {
            if (detecting) {
                enableForegroundDispatch();
            } else {
                mNfcAdapter.disableForegroundDispatch(this);
            }
        }
        mDetecting = detecting;
    }

    /**
     * Sends tags found while in front back to this activity, as onNewIntent.
     */
    private void enableForegroundDispatch() {
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system adds the tag's extras to the intent, so it must stay mutable.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    /**
     * Hands an NFC intent's NDEF messages to the matching read method; other intents are
     * ignored.
     */
    private void readIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            readNonNdefMessage();
            return;
        }
        Message message = new Message();
        try {
            for (Parcelable parcelable : messages) {
                message.addAll(Message.parseNdefMessage(((NdefMessage) parcelable).toByteArray()));
            }
        } catch (FormatException e) {
            readNonNdefMessage();
            return;
        }
        if (message.isEmpty() || (message.size() == 1 && message.get(0) instanceof EmptyRecord)) {
            readEmptyNdefMessage();
        } else {
            readNdefMessage(message);
        }
    }

    /** Called with the records of an NDEF tag. */
    protected abstract void readNdefMessage(Message message);

    /** Called for an NDEF tag that holds no records. */
    protected abstract void readEmptyNdefMessage();

    /** Called for a tag that holds no NDEF message. */
    protected abstract void readNonNdefMessage();

    /** Called on resume when NFC is turned on. */
    protected abstract void onNfcStateEnabled();

    /** Called on resume when NFC is turned off. */
    protected abstract void onNfcStateDisabled();

    /** Called when the NFC setting changes while the activity is resumed. */
    protected abstract void onNfcStateChange(boolean enabled);

    /** Called from onCreate when the device has no NFC. */
    protected abstract void onNfcFeatureNotFound();
}
