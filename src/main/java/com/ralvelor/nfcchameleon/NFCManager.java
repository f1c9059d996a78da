package com.ralvelor.nfcchameleon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads and writes NFC tags with the color message and the settings value of the Chameleon-Mini.
 *
 */
public class NFCManager extends ApplicationManager {
    private static NFCManager instance = null;
    private ColorCircle m_colorCircle;
    private UtilManager m_utilManager;
    private Intent m_intent;
    private boolean m_write;
    private boolean m_onOff;
    private boolean m_rw;
    private String m_config;
    private String m_configText;
    private Context m_context;
    private  CardTab m_read;
    private ApplicationManager m_appManager;

    /**
     * Also sets m_config to "" on the first call, so createColorMessage and progress can call
     * isEmpty on it. Later calls, on each resume, keep the config that the tabs set.
     */
    public void setContext(Context context) {
        m_context = context;
        if (m_config == null) m_config= "";
    }

    /**
     * Sets the color container object as a variable
     */
    public void setColorManager(ColorCircle color)
    {
        m_colorCircle = color;
    }

    /**
     * Sets the util container object as a variable
     */
    public void setUtilManager(UtilManager util)
    {
        m_utilManager = util;
    }

    /**
     * Sets the intent as a variable
     */
    @Override
    public void setIntent(Intent intent)
    {
        m_intent = intent;
    }

    /**
     * Sets a boolean as a variable
     */
    public void setWrite(boolean b)
    {
        m_write = b;
    }

    /**
     * Sets a string as a variable
     */
    public void setConfig(String s)
    {
        m_config = s;
    }

    /**
     * Passes the beam on/off state to the application manager
     */
    public void setBeamONOFF(boolean b)
    {
       // Needs setApplication to have been called first.
       m_appManager.beamONOFF(b);
    }

    /**
     * Sets the read fragment container object as a variable
     */
    public void setFragment(CardTab fragment)
    {
        m_read = fragment;
    }

    /**
     * Does nothing.
     */
    public void disableRW(boolean b)
    {
    }

    /**
     * Created on the first call, and later calls share it. The setters must run before progress or
     * the read/write methods.
     */
    public static NFCManager getInstance()
    {
        if(instance==null)
        {
            instance= new NFCManager();
        }
        return instance;
    }

    public void setApplication(ApplicationManager app)
    {
        m_appManager = app;
    }


    /**
     * Creates a message string that consists of "RGB:" and the hex color of the current selected color of the color container object, followed by ".CFG:" and the config if one is set
     * @return
     * Returns the string.
     */
    public String createColorMessage()
    {
        // The mask drops alpha: 0xFF00FF00 gives "#00FF00", then "RGB:00FF00", or
        // "RGB:00FF00.CFG:ONOFF" when the config is ONOFF.
        String hex = String.format("#%06X", (0xFFFFFF & m_colorCircle.getColor()));
        hex =hex.substring(1);
        hex = "RGB:"+hex;
        if(!m_config.isEmpty()) hex=hex+".CFG:"+m_config;
        Log.e("MSG: ", "MSG: "+hex);
        return hex;
    }

    /**
     * Turns a message string into a color string by removing the prefix and the ".CFG" part, and stores the config text.
     * @param str
     * String which should be changed to a color-format.
     * @return
     * Returns the new string as a color-format string, i.e. "#FFFF00".
     */
    private String splitStringToColor(String str)
    {
        // "RGB:00FF00.CFG:ONOFF" splits into "RGB", "00FF00.CFG" and "ONOFF", giving color
        // "#00FF00" and config text "TOGGLE". "RGB:00FF00" has two parts, so the config text
        // becomes empty. Without a ':' there is no color part, and "" is returned.
        String[] strTmp = str.split(":");
        String[] color = null;
        if(strTmp.length>1)
            color = strTmp[1].split("\\.");
        if(strTmp.length==3)
        {
            if(strTmp[2].compareTo("ONOFF")==0) {
                m_configText = "TOGGLE";
            }else m_configText =strTmp[2];
            // m_read must be set whenever a config part is present.
            m_read.setConfigText(m_configText);
        }
        else m_configText="";
        return color != null && color.length>0 ? "#"+color[0] : "";
    }

    /**
     * Methode that checks which purpose is in the moment. Is it to write or to read a tag? and calls the separate methods.
     */
    public void progress()
    {
        // Acts only when both the on/off switch and read/write are enabled; otherwise nothing
        // happens.
        if(m_onOff && m_rw) {
            if (m_write) {
                // A color matching a known setting is written as that setting's name instead of
                // RGB text, unless a config is set.
                String colorMsg = getStringFromColor(m_colorCircle.getColor());
                if(colorMsg.isEmpty()) {
                    writeToDevice(createColorMessage());
                }
                else {
                    if (m_config.isEmpty()) writeToDevice(colorMsg);
                    else writeToDevice(createColorMessage());
                }
            } else {
                m_read.setConfigText("");
                String msg = readFromDevice();

                if (msg != null) {
                    if (isRGB(msg)) {
                        // A missing or malformed hex part makes Color.parseColor throw; that is
                        // shown as a read error.
                        int colorMsg;
                        try {
                            colorMsg = Color.parseColor(splitStringToColor(msg));
                        } catch (Exception e) {
                            readStatus(-1);
                            return;
                        }
                        m_colorCircle.setColor(colorMsg);
                        m_colorCircle.setFingerCircle(colorMsg);
                        m_colorCircle.invalidate();
                        m_colorCircle.fingerCircleEffect();
                        readStatus(colorMsg);

                    } else {
                        // Non-RGB text is matched against the setting names by its part before the
                        // first '<'.
                        String[] colorStrMsg = msg.split("<");
                        if (colorStrMsg.length > 0 && m_read !=null) {
                            int colorMsg = getColorFromString(colorStrMsg[0]);
                            readStatus(colorMsg);
                            if(colorMsg != -1) {
                                m_read.setConfigText(colorStrMsg[0]);
                                m_configText = colorStrMsg[0];
                                m_colorCircle.setColor(colorMsg);
                                m_colorCircle.setFingerCircle(colorMsg);
                                m_colorCircle.invalidate();
                                m_colorCircle.fingerCircleEffect();
                            }
                        }
                    }
                }
            }
        }
    }

    void readStatus(int col)
    {
        // -1 is the not-found value of getColorFromString.
        if(col==-1) {
            Toast.makeText(m_context, "ERROR: Could not read color!", Toast.LENGTH_SHORT).show();
            // Timings in ms: start at once, buzz 100, pause 150, buzz 100. The -1 plays the
            // pattern once.
            long[] pattern = {0, 100, 150, 100};
            m_utilManager.getDeviceVibrator().vibrate(pattern, -1);
        }
        else {
            Toast.makeText(m_context, "Color successfully read!", Toast.LENGTH_SHORT).show();
            m_utilManager.getDeviceVibrator().vibrate(100);
        }
    }


    /**
     * Methode that takes the current color and checks whether the color is known by the gui by settings color and returns the setting as the corresponding color.
     * @param color
     * The color to have a look after.
     * @return
     * If the color was known it will return the setting, if not it will return an empty string.
     */
    public String getStringFromColor(int color)
    {
        String name = "";
        // Only adapter entries from index 4 on are compared. getSettingsItem(i, false) is parsed
        // as a color and (i, true) is returned as the name. The first match wins.
        for(int i = 4; i < m_read.getArrayAdapter().getCount(); ++i)
        {
            if(color==Color.parseColor(m_read.getSettingsItem(i,false))) {
                name = m_read.getSettingsItem(i, true);
                break;
            }
        }

        return name;
    }


    /**
     * Methode that takes a string and checks whether it contains a setting known by the gui and returns the corresponding color.
     * @param text
     * The string to have a look after.
     * @return
     * If the setting was known it will return the color, if not it will return -1.
     */

    public int getColorFromString(String text)
    {
        int col = -1;
        for(int i = 4; i < m_read.getArrayAdapter().getCount(); ++i)
        {
            // Substring match, so list order decides when one name contains another.
            if(text.contains(m_read.getSettingsItem(i, true))) {
                col = Color.parseColor(m_read.getSettingsItem(i, false));
                break;
            }
        }
        return col;
    }

    public boolean isRGB(String str)
    {
        // Matches "RGB" anywhere in the text, not only as a prefix.
        return str.contains("RGB");
    }

    /**
     * Delete the settings values of the chameleon.
     */
    public void deleteSettings()
    {
        if (m_read!= null)
        {
            m_read.setSettings(0);
        }
    }

    /**
     * Methode that recognises that you tap a nfc tag and will read it.
     * @return
     * Returns the string of the nfc tag
     */
    public String readFromDevice() {

        String message = null;

        Tag myTag = m_intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        Parcelable[] parcelable = m_intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (myTag == null) {
            Toast.makeText(m_context, "No Tag. Waiting...", Toast.LENGTH_LONG).show();
        } else {
            // Without NDEF messages in the intent, null is returned without a toast.
            if ((parcelable != null)) {

                // Connect and close only check that the tag is still reachable. The text comes
                // from the intent extras, not from the tag.
                Ndef ndefref = Ndef.get(myTag);

                try
                {
                    // With assertions off, as usual on Android, a null ndefref fails in connect()
                    // and lands in the catch.
                    assert ndefref != null;
                    ndefref.connect();
                }
                catch (Exception e)
                {
                    Toast.makeText(m_context, "No Tag. Waiting...", Toast.LENGTH_LONG).show();
                    return message;
                }

                try {
                    ndefref.close();
                } catch (IOException e) {
                }

                // Only the first record of the first message is read.
                NdefMessage nmsg = (NdefMessage) parcelable[0];

                NdefRecord record = nmsg.getRecords()[0];
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();

                    if(payload!= null) {
                        try {
                            // Text record status byte: bit 7 selects UTF-16, and bits 0-5 hold the
                            // language code length. For "en" it is 0x02, so the text starts at
                            // offset 3.
                            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

                            //Get the Language Code
                            int languageCodeLength = payload[0] & 0x3F;

                            message = new String(payload, languageCodeLength + 1,
                                    payload.length - languageCodeLength - 1, textEncoding);
                        } catch (Exception e) {
                            // A decoding failure leaves message null.
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        return message;
    }

    /**
     * Write to a Tag with the given string and call a method to create a nfc message.
     * @param msgToWrite
     * String
     */
    public void writeToDevice(String msgToWrite) {

        Tag myTag = m_intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (myTag==null) {
            Toast.makeText(m_context, "No Tag. Waiting...", Toast.LENGTH_LONG).show();
            return;
        }

        // Falls back to formatting when the tag lacks Ndef support or connect fails. format writes
        // the message in the same step and ends without a toast; the tag is closed after it.
        Ndef ndefEmulatedTag = Ndef.get(myTag);
        NdefFormatable ndefFormatable = NdefFormatable.get(myTag);

        try
        {
            assert ndefEmulatedTag != null;
            ndefEmulatedTag.connect();

            try
            {
                NdefMessage ndefMessage = createMessage(msgToWrite);
                // A failed write is reported here; the tag is still closed below.
                ndefEmulatedTag.writeNdefMessage(ndefMessage);
                Toast.makeText(m_context, "Color successfully written!", Toast.LENGTH_SHORT).show();
                m_utilManager.getDeviceVibrator().vibrate(100);
            }
            catch (Exception e)
            {
                Toast.makeText(m_context, "ERROR: Could not write color!", Toast.LENGTH_SHORT).show();
                long[] pattern = {0, 100, 150, 100};
                m_utilManager.getDeviceVibrator().vibrate(pattern, -1);
            }

        }
        catch (Exception e)
        {
            try
            {
                ndefFormatable.connect();
                try
                {
                    ndefFormatable.format(createMessage(msgToWrite));
                }
                finally
                {
                    ndefFormatable.close();
                }
                return;
            }
            catch(Exception e2)
            {
                Toast.makeText(m_context, "No Tag. Waiting...", Toast.LENGTH_LONG).show();
                return;
            }
        }

        try
        {
            ndefEmulatedTag.close();
        }
        catch (Exception e)
        {
            return;
        }

    }

    /**
     * Creates a nfc message.
     * @param text
     * The string which is written on a nfc message.
     * @return
     * The created nfc message.
     */
    public NdefMessage createMessage(String text) {
        NdefRecord[] records = new NdefRecord[1];

        String lang = "en";

        byte[] langBytes = lang.getBytes(Charset.forName("US-ASCII"));
        byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
        int utfBitMask = 0;
        // utfBitMask 0 selects UTF-8, and the low bits hold the language length, so status is
        // 0x02. "RGB:00FF00" gives 1 + 2 + 10 = 13 bytes of payload.
        char status = (char) (utfBitMask | langBytes.length);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];

        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);

        records[0] = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        return new NdefMessage(records);
    }

    /**
     * Checks whether the device has nfc activated or not.
     * @return
     * Returns true if nfc is activated and false if not.
     */
    public boolean checkDeviceHasNFC()
    {
        // Returns false both when the device has no adapter and when NFC is off.
        if(getNFCAdapter()!=null && getNFCAdapter().isEnabled())
        {
            return true;
        }
        else return false;
    }

    /**
     * Gets the default nfc adapter from the current device.
     */
    public NfcAdapter getNFCAdapter()
    {
        NfcManager manager = (NfcManager) m_context.getSystemService(Context.NFC_SERVICE);
        // getDefaultAdapter returns null on devices without NFC.
        return manager.getDefaultAdapter();
    }

    /**
     * Sets the corresponding data if the switch is on or off.
     */
    public void setOnOffSwitch(boolean b)
    {
        m_onOff = b;
    }

    /**
     * Clears the Ndef push message; both states of the beam-button do the same.
     */
    public void enableOrDisableBeam(boolean b) {

        if (b) {
            getNFCAdapter().setNdefPushMessage(null, this.getParent());
        } else {
            getNFCAdapter().setNdefPushMessage(null, this.getParent());
        }
    }

    /**
     * read / write value
     * @param b Boolean state
     */
    public void setRW(boolean b) {
        m_rw = b;
    }

    /**
     * Return the config string
     * @return String
     */

    public String getConfigText()
    {
        // Never returns null.
        if(m_configText == null) m_configText = "";
        return m_configText;
    }
}
