/*
 * Handles the Bluetooth service's broadcasts for DeviceControlActivity by writing straight into
 * that activity's fields and views. Connection broadcasts set or clear the connected flag. Service
 * discovery picks the notify and write characteristics by UUID prefix. Data broadcasts carry a hex
 * string that is either the reply "55aa" or an eight-character status frame. A reply is applied to
 * whichever control lastButtonId names, while a frame goes through handleFrame, which updates
 * level, timer, mode highlight and main button for the main_level, main_preset, main_setting or
 * main_home layout. Both paths share currentCode, currentLevel, paused, modeSelected, firstRun and
 * pendingLayoutId, so the order in which replies and frames arrive decides what the screen ends up
 * showing.
 */
package com.melrilor.siermassager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.Toast;

/**
 * Keeps no state of its own beyond the activity reference; every handler reads and writes the
 * activity's package-visible fields and calls its static helpers. The view fields it touches
 * (mode, preset, level and label views, valueText, timerText) must be bound for the layout being
 * shown before broadcasts arrive. Colour changes are wrapped in try blocks that discard any
 * exception, so a failure there leaves the rest of that block's colours unset but lets the handler
 * carry on.
 */
final class DeviceEventReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields every broadcast reads and writes; it is set once by the
     * constructor and never replaced here.
     */
    private DeviceControlActivity activity;

    /**
     * Only stores the activity; the receiver does not register itself for any action.
     */
    DeviceEventReceiver(DeviceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the intent's action string: connection, disconnection, service discovery and
     * data arrival, all under com.melrilor.siermassager. Any other action matches none of the
     * tests and changes nothing.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each comparison calls equals on the string literal, so a null action matches nothing and
        // the broadcast is ignored without an exception.
        String action = intent.getAction();
        // The flag is set before the UI refresh and the toast, so both run with connected already
        // true. The toast uses the application context and the same connected string resource as
        // the refresh.
        if ("com.melrilor.siermassager.ACTION_GATT_CONNECTED".equals(action)) {
            activity.connected = true;
            DeviceControlActivity.refreshOnUiThread(activity, R.string.connected);
            DeviceControlActivity.showToast(activity.getApplicationContext(), activity.getText(R.string.connected).toString(), Toast.LENGTH_SHORT);
        } else if ("com.melrilor.siermassager.ACTION_GATT_DISCONNECTED".equals(action)) {
            // A disconnect clears the flag and, unless disconnectService released the link, calls
            // notifyDeviceReady. Mode state, levels and button states are kept as they were.
            activity.connected = false;
            if (activity.bluetoothService != null)
                activity.notifyDeviceReady();
        } else {
            if ("com.melrilor.siermassager.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // GattServiceHelper.logServiceCharacteristics and showServices both receive the service
                // list that the Bluetooth service reports at this moment. The two scans below then
                // read activity.characteristicLists as it stands once showServices has returned.
                GattServiceHelper.logServiceCharacteristics(activity.bluetoothService.getSupportedGattServices());
                activity.showServices(activity.bluetoothService.getSupportedGattServices());
                // First scan: every characteristic whose UUID starts with 00001002 gets
                // notifications enabled through the Bluetooth service. activity.characteristic is
                // overwritten on each match with no break, so the last match in list order is what
                // remains. Example: matches at [0][2] and [1][0] both get notifications, and
                // characteristic ends as [1][0].
                for (int i = 0; i < activity.characteristicLists.size(); i++) {
                    for (int j = 0; j < (activity.characteristicLists.get(i)).size(); j++) {
                        // UUID.toString gives the 36-character hyphenated form, so substring(0, 8)
                        // is the first group of eight hex digits. Only that group is compared, not
                        // the whole UUID.
                        if ((activity.characteristicLists.get(i)).get(j).getUuid().toString().substring(0, 8).equals("00001002")) {
                            activity.characteristic = activity.characteristicLists.get(i)
                                    .get(j);
                            activity.bluetoothService.setCharacteristicNotification(activity.characteristic, true);
                        }
                    }
                }
                // Second scan, run after the first has finished: it picks the characteristic used
                // for writes by the prefix 00001001. No notification is enabled for it.
                for (int i = 0; i < activity.characteristicLists.size(); i++) {
                    for (int j = 0; j < (activity.characteristicLists.get(i)).size(); j++) {
                        if ((activity.characteristicLists.get(i))
                                .get(j).getUuid().toString().substring(0, 8).equals("00001001")) {
                            activity.writeCharacteristic = activity.characteristicLists.get(i)
                                    .get(j);
                            // This break leaves only the inner loop, so within one service list
                            // the first match wins, but the outer loop goes on and a match in a
                            // later list replaces it. With matches at [0][1], [0][3] and [2][0],
                            // writeCharacteristic ends as [2][0]. If nothing matches,
                            // writeCharacteristic keeps the value it had before this broadcast.
                            break;
                        }
                    }
                }
                // Ends handling here, so the data test below is never reached for a service
                // discovery broadcast.
                return;
            }
            // Data arrives as a string extra. Only two shapes lead to any work: exactly "55aa",
            // handled as the reply to the last button press, and any other string of exactly eight
            // characters, handed to handleFrame. Strings of any other length are still stored in
            // lastValue but otherwise ignored.
            if ("com.melrilor.siermassager.ACTION_DATA_AVAILABLE".equals(action)) {
                String stringExtra = intent.getStringExtra("com.melrilor.siermassager.EXTRA_DATA");
                // A missing extra leaves lastValue as it was, so the next handler that reads it
                // still sees the previous value.
                if (stringExtra != null) {
                    // handleFrame reads lastValue instead of taking a parameter, so it must be
                    // assigned here before either path runs.
                    activity.lastValue = stringExtra;
                    if (activity.lastValue.equals("55aa")) {
                        // The branch is chosen from lastButtonId as it stands on entry. Each
                        // handled case then calls resetLastButtonId with 2015 before doing its own
                        // work. An id not listed reaches the default case, and the reply changes
                        // nothing.
                        switch (activity.lastButtonId) {
                            // The main button's reply sets both modeSelected and paused. Which
                            // sound and action follow depends only on the poweredOn flag at the
                            // time of the reply.
                            case R.id.power_button:
                                // Unlike the mode and preset replies below, the power reply does
                                // not touch pendingLayoutId, so it leaves handleFrame's enable
                                // test for the running mode as it was.
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                // With paused now true, the next ordinary frame skips the block in
                                // handleFrame that selects the running mode's button and copies
                                // currentLevel into valueText, because that block runs only while
                                // paused is false.
                                activity.modeSelected = true;
                                activity.paused = true;
                                // Every handled reply in this switch makes this same call with
                                // false, as do the first-run steps in handleFrame.
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                // poweredOn decides which sound plays and which action runs after
                                // the reply.
                                if (activity.poweredOn) {
                                    if (activity.soundEnabled)
                                        activity.soundPool.play(activity.pulseSoundId, 1, 1, 0, 0, 1);
                                    // poweredOn is read before showPowerOff runs, and the break
                                    // follows at once. A change that showPowerOff makes to
                                    // poweredOn therefore cannot also trigger the showPowerOn
                                    // branch below.
                                    DeviceControlActivity.showPowerOff(activity);
                                    break;
                                }
                                if (!activity.poweredOn) {
                                    if (activity.soundEnabled)
                                        activity.soundPool.play(activity.idleSoundId, 1, 1, 0, 0, 1);
                                    // Reached only when poweredOn was false at the test above. The
                                    // idle sound plays first, then showPowerOn runs.
                                    DeviceControlActivity.showPowerOn(activity);
                                }
                                break;
                            // Reply to modeButton5, whose code is "chuiji". The six mode replies
                            // share one shape. Each copies previousLayoutId into pendingLayoutId
                            // and plays the mode's sound. On main_level it disables the chosen
                            // button, enables the other five and recolours all six level labels.
                            // Finally it restores valueText if the code changed.
                            case R.id.mode_button5:
                                // With pendingLayoutId equal to previousLayoutId, handleFrame's
                                // test for the running mode fails on later frames. That mode's
                                // button stays disabled while the other mode buttons are enabled,
                                // until either id is changed elsewhere.
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.chuijiSoundId, 1, 1, 0, 0, 1);
                                // Buttons and labels are touched only while main_level is showing.
                                // On any other layout the reply still plays the sound and updates
                                // currentCode and valueText, but leaves the mode buttons and level
                                // labels alone.
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(false);
                                    activity.modeButton6.setEnabled(true);
                                    activity.modeButton7.setEnabled(true);
                                    activity.modeButton8.setEnabled(true);
                                    activity.modeButton9.setEnabled(true);
                                    activity.modeButton10.setEnabled(true);
                                    // All six level labels get the same colour, the chosen one
                                    // included. An exception from parseColor or setTextColor is
                                    // discarded, which leaves the labels after the failing one
                                    // unchanged.
                                    try {
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                // valueText is restored from currentLevel only when the mode
                                // changes. Pressing the running mode again keeps whatever level is
                                // on screen, including one stepped with mode_button1 or mode_button2.
                                if (!activity.currentCode.equals("chuiji")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "chuiji";
                                }
                                break;
                            // Same steps as the chuiji reply, for modeButton8 and the code
                            // "zhenjiu"; only modeButton8 is disabled.
                            case R.id.mode_button8:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.zhenjiuSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(true);
                                    activity.modeButton6.setEnabled(true);
                                    activity.modeButton7.setEnabled(true);
                                    activity.modeButton8.setEnabled(false);
                                    activity.modeButton9.setEnabled(true);
                                    activity.modeButton10.setEnabled(true);
                                    try {
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                // currentCode was last set either by a reply like this one or by
                                // handleFrame from the frame's first two characters. The test
                                // therefore compares against the mode most recently chosen or
                                // reported, and a frame that already names "zhenjiu" means this
                                // reply keeps the shown level.
                                if (!activity.currentCode.equals("zhenjiu")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "zhenjiu";
                                }
                                break;
                            // Same steps for modeButton6 and the code "tuina"; only modeButton6 is
                            // disabled.
                            case R.id.mode_button6:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.tuinaSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(true);
                                    activity.modeButton6.setEnabled(false);
                                    activity.modeButton7.setEnabled(true);
                                    activity.modeButton8.setEnabled(true);
                                    activity.modeButton9.setEnabled(true);
                                    activity.modeButton10.setEnabled(true);
                                    try {
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }

                                }
                                if (!activity.currentCode.equals("tuina")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "tuina";
                                }
                                break;
                            // Same steps for modeButton9 and the code "huoguan"; only modeButton9
                            // is disabled.
                            case R.id.mode_button9:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.huoguanSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(true);
                                    activity.modeButton6.setEnabled(true);
                                    activity.modeButton7.setEnabled(true);
                                    activity.modeButton8.setEnabled(true);
                                    activity.modeButton9.setEnabled(false);
                                    activity.modeButton10.setEnabled(true);
                                    try {
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("huoguan")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "huoguan";
                                }
                                break;
                            // Same steps for modeButton7 and the code "anmo"; only modeButton7 is
                            // disabled.
                            case R.id.mode_button7:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.anmoSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(true);
                                    activity.modeButton6.setEnabled(true);
                                    activity.modeButton7.setEnabled(false);
                                    activity.modeButton8.setEnabled(true);
                                    activity.modeButton9.setEnabled(true);
                                    activity.modeButton10.setEnabled(true);
                                    try {
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("anmo")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "anmo";
                                }
                                break;
                            // Same steps for modeButton10 and the code "guasha"; only modeButton10
                            // is disabled.
                            case R.id.mode_button10:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.guashaSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_level) {
                                    activity.modeButton5.setEnabled(true);
                                    activity.modeButton6.setEnabled(true);
                                    activity.modeButton7.setEnabled(true);
                                    activity.modeButton8.setEnabled(true);
                                    activity.modeButton9.setEnabled(true);
                                    activity.modeButton10.setEnabled(false);
                                    try {
                                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("guasha")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "guasha";
                                }
                                break;
                            // Raises the level shown in valueText by one step. Only the text
                            // changes, not currentLevel, so the next status frame on main_level,
                            // main_preset or main_setting writes currentLevel back over it. The
                            // step buttons leave pendingLayoutId alone.
                            case R.id.mode_button1: {
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.beatSoundId, 1, 1, 0, 0, 1);
                                // Step up in fives, wrapping from 30 back to 5.
                                int intValue = Integer.valueOf(activity.valueText.getText().toString());
                                // Values round up to the next multiple of five, and 30 wraps to 5.
                                // Example: text "07" parses to 7, falls in 5..9 and becomes 10.
                                // "10" becomes 15, "30" becomes 5, and anything under 5, including
                                // 0 or a negative, becomes 5. A value above 30 matches no branch
                                // and is kept. The text must parse as a decimal int, or
                                // Integer.valueOf throws NumberFormatException.
                                if (intValue < 5) {
                                    intValue = 5;
                                } else if (intValue >= 5 && intValue < 10) {
                                    intValue = 10;
                                } else if (intValue >= 10 && intValue < 15) {
                                    intValue = 15;
                                } else if (intValue >= 15 && intValue < 20) {
                                    intValue = 20;
                                } else if (intValue >= 20 && intValue < 25) {
                                    intValue = 25;
                                } else if (intValue >= 25 && intValue < 30) {
                                    intValue = 30;
                                } else if (intValue == 30) {
                                    intValue = 5;
                                }
                                // Values under 10 are padded to two digits, as handleFrame pads
                                // levels. After a step, 5 is written "05" and 25 is written "25".
                                if (intValue >= 10) {
                                    activity.valueText.setText(String.valueOf(intValue));
                                    break;
                                }
                                activity.valueText.setText("0" + intValue);
                                break;
                            }
                            // Lowers the level shown in valueText by one step. Again only the text
                            // changes, not currentLevel.
                            case R.id.mode_button2: {
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.tapSoundId, 1, 1, 0, 0, 1);
                                // Step down in fives, wrapping from 5 back to 30.
                                int intValue = Integer.valueOf(activity.valueText.getText().toString());
                                // Each value rounds down to the multiple of five below it: 27
                                // becomes 25, 25 becomes 20 and 6 becomes 5. A value of 5 or less,
                                // including 0, wraps to 30. A value above 30 matches no branch and
                                // is kept.
                                if (intValue > 25 && intValue <= 30) {
                                    intValue = 25;
                                } else if (intValue > 20 && intValue <= 25) {
                                    intValue = 20;
                                } else if (intValue > 15 && intValue <= 20) {
                                    intValue = 15;
                                } else if (intValue > 10 && intValue <= 15) {
                                    intValue = 10;
                                } else if (intValue > 5 && intValue <= 10) {
                                    intValue = 5;
                                } else if (intValue <= 5) {
                                    intValue = 30;
                                }
                                // Same two-digit padding as the step up: 5 is written "05".
                                if (intValue >= 10) {
                                    activity.valueText.setText(String.valueOf(intValue));
                                    break;
                                }
                                activity.valueText.setText("0" + intValue);
                                break;
                            }
                            // Raises the timer shown in timerText by one, up to 11. Example: "10"
                            // becomes "11", while "11" stays "11" and no sound plays. The timer is
                            // written without padding, matching the 0 to 11 values handleFrame
                            // writes from frames.
                            case R.id.mode_button3: {
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                int intValue = Integer.valueOf(activity.timerText.getText().toString());
                                // The sound plays only when the value actually changes, so a press
                                // at the cap is silent.
                                if (intValue < 11) {
                                    intValue++;
                                    activity.timerText.setText(String.valueOf(intValue));
                                    if (activity.soundEnabled)
                                        activity.soundPool.play(activity.plusSoundId, 1, 1, 0, 0, 1);
                                }
                                break;
                            }
                            // Lowers the timer by one, stopping at 0. At 0 or below, the text and
                            // the sound are both left alone.
                            case R.id.mode_button4: {
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                int intValue = Integer.valueOf(activity.timerText.getText().toString());
                                if (intValue > 0) {
                                    intValue--;
                                    activity.timerText.setText(String.valueOf(intValue));
                                    if (activity.soundEnabled)
                                        activity.soundPool.play(activity.clickSoundId, 1, 1, 0, 0, 1);
                                }
                                break;
                            }
                            // Reply to presetButton1 on main_preset, with the code "ranzhi". The
                            // steps run in the same order as the mode replies. pendingLayoutId is
                            // reset to previousLayoutId and the sound plays. The buttons change
                            // only on the matching layout, and valueText is restored only when
                            // currentCode changes.
                            case R.id.preset_button1:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.lengthSoundId, 1, 1, 0, 0, 1);
                                // Only presetButton1 and presetButton2 are switched on this
                                // layout. Both labels get the same colour whichever preset was
                                // chosen.
                                if (activity.currentLayoutId == R.layout.main_preset) {
                                    activity.presetButton1.setEnabled(false);
                                    activity.presetButton2.setEnabled(true);
                                    try {
                                        activity.labelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText4.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("ranzhi")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "ranzhi";
                                }
                                break;
                            // Reply to presetButton2 with the code "sushen"; it mirrors
                            // presetButton1 with the enabled states swapped.
                            case R.id.preset_button2:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.sweepSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_preset) {
                                    activity.presetButton1.setEnabled(true);
                                    activity.presetButton2.setEnabled(false);
                                    try {
                                        activity.labelText5.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText4.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("sushen")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "sushen";
                                }
                                break;
                            // Reply to presetButton3 with the code "paida". The three setting
                            // presets test main_setting instead of main_preset. They switch
                            // presetButton3 to presetButton5 and recolour labelText1 to
                            // labelText3.
                            case R.id.preset_button3:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.paidaSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_setting) {
                                    activity.presetButton4.setEnabled(true);
                                    activity.presetButton3.setEnabled(false);
                                    activity.presetButton5.setEnabled(true);
                                    try {
                                        activity.labelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("paida")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "paida";
                                }
                                break;
                            // Reply to presetButton4 with the code "roucuo"; only presetButton4 is
                            // disabled on main_setting.
                            case R.id.preset_button4:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.roucuoSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_setting) {
                                    activity.presetButton4.setEnabled(false);
                                    activity.presetButton3.setEnabled(true);
                                    activity.presetButton5.setEnabled(true);
                                    try {
                                        activity.labelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("roucuo")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "roucuo";
                                }
                                break;
                            // Reply to presetButton5 with the code "anya"; only presetButton5 is
                            // disabled on main_setting.
                            case R.id.preset_button5:
                                activity.pendingLayoutId = activity.previousLayoutId;
                                DeviceControlActivity.markFirstRunDone(activity, false);
                                DeviceControlActivity.resetLastButtonId(activity, 2015);
                                if (activity.soundEnabled)
                                    activity.soundPool.play(activity.anyaSoundId, 1, 1, 0, 0, 1);
                                if (activity.currentLayoutId == R.layout.main_setting) {
                                    activity.presetButton4.setEnabled(true);
                                    activity.presetButton3.setEnabled(true);
                                    activity.presetButton5.setEnabled(false);
                                    try {
                                        activity.labelText2.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText1.setTextColor(Color.parseColor("#538579"));
                                        activity.labelText3.setTextColor(Color.parseColor("#538579"));
                                    } catch (Exception e) {
                                    }
                                }
                                if (!activity.currentCode.equals("anya")) {
                                    activity.valueText.setText(activity.currentLevel);
                                    activity.currentCode = "anya";
                                }
                                break;
                            // Any id not listed above: the reply changes nothing, and lastButtonId
                            // is not reset.
                            default:
                                break;
                        }
                    } else {
                        // An eight-character value is a status frame. The length check also keeps
                        // every substring handleFrame takes, which end at index 6 at most, in
                        // range.
                        if ((activity.lastValue.length() == 8)) {
                            handleFrame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the status frame held in lastValue in four steps, in a fixed order. First it copies
     * the level from characters 4..5 into currentLevel and valueText. Next come the first-run
     * cases. Then it either resets the screen for the frame "4f4646db" or, for any other frame,
     * updates buttons, mode code and timer. Last, it replaces a pendingLayoutId of -1 with
     * previousLayoutId. On a layout not named here, only the first-run steps and the final step
     * have any effect.
     */
    private void handleFrame() {
        // The frame "4f4646db" carries no level to copy, and every other frame does. The copy
        // happens only on the three control layouts, so on main_home currentLevel keeps its value.
        if (!activity.lastValue.equals("4f4646db") && activity.lastValue.length() == 8) {
            if (activity.currentLayoutId == R.layout.main_level) {
                // Characters 4 and 5 are read as one hex byte, giving 0 to 255. Example:
                // "0102143c" has "14" there, which is 20 and is shown as "20"; "01020532" gives 5,
                // shown as "05". Characters other than hex digits make parseInt throw
                // NumberFormatException.
                int hexValue = Integer.parseInt(activity.lastValue.substring(4, 6), 16);
                String level = String.valueOf(hexValue);
                // Levels under 10 get a leading zero so the display has at least two digits. This
                // matches the "05" default set on reset and the padding in the step handlers.
                if (hexValue < 10) level = "0" + String.valueOf(hexValue);
                activity.currentLevel = level;
                activity.valueText.setText(activity.currentLevel);
            } else if (activity.currentLayoutId == R.layout.main_preset) {
                int hexValue = Integer.parseInt(activity.lastValue.substring(4, 6), 16);
                String level = String.valueOf(hexValue);
                if (hexValue < 10){
                    level = "0" + String.valueOf(hexValue);
                }
                activity.currentLevel = level;
                activity.valueText.setText(activity.currentLevel);
            } else if (activity.currentLayoutId == R.layout.main_setting) {
                int hexValue = Integer.parseInt(activity.lastValue.substring(4, 6), 16);
                String level = String.valueOf(hexValue);
                if (hexValue < 10) level = "0" + String.valueOf(hexValue);
                activity.currentLevel = level;
                activity.valueText.setText(activity.currentLevel);
            }
        }
        // Only the frame "4f4646db" arriving while firstRun is true calls sendPowerCommand and
        // then markFirstRunDone. The frame then goes on to the reset branch further down, whose
        // firstRun test reads the flag as this call leaves it.
        if (activity.lastValue.equals("4f4646db") && activity.firstRun) {
            DeviceControlActivity.sendPowerCommand(activity);
            DeviceControlActivity.markFirstRunDone(activity, false);
        }
        // While firstRun is true, any other frame whose characters 2..3 are "00" clears
        // modeSelected and paused. The idle sound plays and showPowerOn runs only while the device
        // counts as off. The frame still goes on to the ordinary branch below.
        if (!activity.lastValue.equals("4f4646db") && activity.firstRun && (activity.lastValue.substring(2, 4).equals("00"))) {
            // Clearing paused lets the ordinary branch below, run for this same frame, select the
            // running mode's button and copy currentLevel into valueText. With modeSelected false,
            // a later reset frame keeps currentLevel and valueText as they are.
            activity.modeSelected = false;
            activity.paused = false;
            DeviceControlActivity.markFirstRunDone(activity, false);
            // poweredOn is only read here; this path never calls showPowerOff.
            if (!activity.poweredOn) {
                if (activity.soundEnabled)
                    activity.soundPool.play(activity.idleSoundId, 1, 1, 0, 0, 1);
                DeviceControlActivity.showPowerOn(activity);
            }
        }
        // Reset branch for the frame "4f4646db". On each of the three control layouts it does
        // nothing while firstRun is true. Otherwise it passes the frame to handleReceivedValue and
        // deselects and disables that layout's buttons. It turns their labels white, clears
        // currentCode and shows the gear_btn_bg background. On main_home only the background
        // changes.
        if (activity.lastValue.equals("4f4646db")) {
            if (activity.currentLayoutId == R.layout.main_level) {
                if (!activity.firstRun) {
                    // handleReceivedValue sees the frame before any button or flag in this branch
                    // is changed.
                    DeviceControlActivity.handleReceivedValue(activity, activity.lastValue);
                    // Deselecting the six mode buttons undoes the selection that every ordinary
                    // frame applies to all of them.
                    activity.modeButton7.setSelected(false);
                    activity.modeButton5.setSelected(false);
                    activity.modeButton8.setSelected(false);
                    activity.modeButton9.setSelected(false);
                    activity.modeButton10.setSelected(false);
                    activity.modeButton6.setSelected(false);
                    // Disable and set default.
                    activity.modeButton1.setEnabled(false);
                    activity.modeButton2.setEnabled(false);
                    activity.modeButton3.setEnabled(false);
                    activity.modeButton4.setEnabled(false);
                    activity.modeButton5.setEnabled(false);
                    activity.modeButton6.setEnabled(false);
                    activity.modeButton7.setEnabled(false);
                    activity.modeButton8.setEnabled(false);
                    activity.modeButton9.setEnabled(false);
                    activity.modeButton10.setEnabled(false);
                    // Inactive buttons !!!
                    try {
                        activity.levelText4.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.levelText5.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.levelText6.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.levelText1.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.levelText2.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.levelText3.setTextColor(Color.parseColor("#FFFFFF"));
                    } catch (Exception e) {
                    }
                    // The level is reset only if a mode had been chosen. currentLevel becomes
                    // "05", kept for the next mode change to show, while valueText shows "00"
                    // straight away. When modeSelected is already false, both keep their values.
                    if (activity.modeSelected) {
                        activity.modeSelected = false;
                        activity.paused = false;
                        activity.currentLevel = "05";
                        activity.valueText.setText("00");
                    }
                    // Called with false on each of the three reset branches, after the buttons are
                    // disabled and the level is reset, and before the main button background is
                    // swapped.
                    DeviceControlActivity.handleConnectionState(activity, false);
                    Button button = activity.findViewById(R.id.power_button);
                    // The reset swaps the main button back to gear_btn_bg, while ordinary frames
                    // switch it to gear_btn_bg2. This only works if the current layout contains a
                    // view with id R.id.power_button; if it does not, findViewById returns null and
                    // setBackground throws.
                    button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg));
                    // An empty currentCode equals no mode or preset code. The next mode or preset
                    // reply therefore takes its restore branch and writes currentLevel, "05" after
                    // a level reset, into valueText.
                    activity.currentCode = "";
                }
            } else if (activity.currentLayoutId == R.layout.main_preset) {
                if (!activity.firstRun) {
                    DeviceControlActivity.handleReceivedValue(activity, activity.lastValue);
                    activity.presetButton1.setSelected(false);
                    activity.presetButton2.setSelected(false);
                    // Disable and set default.
                    activity.modeButton1.setEnabled(false);
                    activity.modeButton2.setEnabled(false);
                    activity.modeButton3.setEnabled(false);
                    activity.modeButton4.setEnabled(false);
                    activity.presetButton1.setEnabled(false);
                    activity.presetButton2.setEnabled(false);
                    // Inactive buttons !!!
                    try {
                        activity.labelText5.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.labelText4.setTextColor(Color.parseColor("#FFFFFF"));
                    } catch (Exception e) {
                    }
                    if (activity.modeSelected) {
                        activity.modeSelected = false;
                        activity.paused = false;
                        activity.currentLevel = "05";
                        activity.valueText.setText("00");
                    }
                    DeviceControlActivity.handleConnectionState(activity, false);
                    Button button = activity.findViewById(R.id.power_button);
                    button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg));
                    activity.currentCode = "";
                }
            } else if (activity.currentLayoutId == R.layout.main_setting) {
                // Reset for main_setting, in the same order. It acts on presetButton3 to
                // presetButton5, the four step buttons and labelText1 to labelText3.
                if (!activity.firstRun) {
                    DeviceControlActivity.handleReceivedValue(activity, activity.lastValue);
                    activity.presetButton5.setSelected(false);
                    activity.presetButton3.setSelected(false);
                    activity.presetButton4.setSelected(false);
                    // Disable and set default.
                    activity.modeButton1.setEnabled(false);
                    activity.modeButton2.setEnabled(false);
                    activity.modeButton3.setEnabled(false);
                    activity.modeButton4.setEnabled(false);
                    activity.presetButton3.setEnabled(false);
                    activity.presetButton4.setEnabled(false);
                    activity.presetButton5.setEnabled(false);
                    // Inactive buttons !!!
                    try {
                        activity.labelText1.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.labelText2.setTextColor(Color.parseColor("#FFFFFF"));
                        activity.labelText3.setTextColor(Color.parseColor("#FFFFFF"));
                    } catch (Exception e) {
                    }
                    if (activity.modeSelected) {
                        activity.modeSelected = false;
                        activity.paused = false;
                        activity.currentLevel = "05";
                        activity.valueText.setText("00");
                    }
                    DeviceControlActivity.handleConnectionState(activity, false);
                    Button button = activity.findViewById(R.id.power_button);
                    button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg));
                    activity.currentCode = "";
                }
            } else if (activity.currentLayoutId == R.layout.main_home) {
                Button button = activity.findViewById(R.id.power_button);
                button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg));
            }
        } else {
            if (activity.currentLayoutId == R.layout.main_level) {
                // Every ordinary frame on this layout switches the main button to gear_btn_bg2,
                // the counterpart of gear_btn_bg on reset.
                Button button = activity.findViewById(R.id.power_button);
                button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg2));
                // currentCode is cleared before the mode test, so a frame whose first two
                // characters name no mode on this layout, such as "06", leaves it empty. The next
                // mode reply then restores valueText from currentLevel.
                activity.currentCode = "";
                // Enable all buttons !! Activate all button.
                activity.modeButton7.setSelected(true);
                activity.modeButton5.setSelected(true);
                activity.modeButton8.setSelected(true);
                activity.modeButton9.setSelected(true);
                activity.modeButton10.setSelected(true);
                activity.modeButton6.setSelected(true);
                activity.modeButton1.setEnabled(true);
                activity.modeButton2.setEnabled(true);
                activity.modeButton3.setEnabled(true);
                activity.modeButton4.setEnabled(true);
                activity.modeButton5.setEnabled(true);
                activity.modeButton6.setEnabled(true);
                activity.modeButton7.setEnabled(true);
                activity.modeButton8.setEnabled(true);
                activity.modeButton9.setEnabled(true);
                activity.modeButton10.setEnabled(true);
                // Active button !!!
                try {
                    activity.levelText4.setTextColor(Color.parseColor("#538579"));
                    activity.levelText5.setTextColor(Color.parseColor("#538579"));
                    activity.levelText6.setTextColor(Color.parseColor("#538579"));
                    activity.levelText1.setTextColor(Color.parseColor("#538579"));
                    activity.levelText2.setTextColor(Color.parseColor("#538579"));
                    activity.levelText3.setTextColor(Color.parseColor("#538579"));
                } catch (Exception e) {
                }
                // First two characters "00": the running mode is "chuiji", on modeButton5 with
                // levelText4. Each of the six main_level branches has this shape and differs only
                // in code, button and label.
                if (activity.lastValue.substring(0, 2).equals("00")) {
                    activity.currentCode = "chuiji";
                    // Only the first frame after paused was cleared selects the button and copies
                    // currentLevel into valueText; paused then stays true, so later frames skip
                    // it. The power reply also sets paused to true, so frames after it skip this
                    // block as well.
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton5.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    // The running mode's button is enabled only when pendingLayoutId differs from
                    // previousLayoutId and is not -1. After any mode or preset reply the two are
                    // equal, so this button is disabled while the other five are enabled. A
                    // pendingLayoutId of -1 also disables it for this frame, before the end of
                    // this method replaces it.
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton5.setEnabled(true);
                    } else {
                        activity.modeButton5.setEnabled(false);
                    }
                    activity.modeButton6.setEnabled(true);
                    activity.modeButton7.setEnabled(true);
                    activity.modeButton8.setEnabled(true);
                    activity.modeButton9.setEnabled(true);
                    activity.modeButton10.setEnabled(true);
                    try {
                        activity.levelText4.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    // Characters 2..3 are matched as lowercase "00" to "0b" and written as decimal
                    // 0 to 11, the range the timer step buttons allow. Example: "020a1432" shows
                    // 10. Any other pair, including uppercase "0A" or "0c", leaves timerText
                    // unchanged.
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("01")) {
                    activity.currentCode = "tuina";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton6.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton6.setEnabled(true);
                    } else {
                        activity.modeButton6.setEnabled(false);
                    }
                    activity.modeButton5.setEnabled(true);
                    activity.modeButton7.setEnabled(true);
                    activity.modeButton8.setEnabled(true);
                    activity.modeButton9.setEnabled(true);
                    activity.modeButton10.setEnabled(true);
                    try {
                        activity.levelText5.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("02")) {
                    // First two characters "02": the running mode is "anmo", on modeButton7 with
                    // levelText6.
                    activity.currentCode = "anmo";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton7.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton7.setEnabled(true);
                    } else {
                        activity.modeButton7.setEnabled(false);
                    }
                    activity.modeButton5.setEnabled(true);
                    activity.modeButton6.setEnabled(true);
                    activity.modeButton8.setEnabled(true);
                    activity.modeButton9.setEnabled(true);
                    activity.modeButton10.setEnabled(true);
                    // Active button !!!
                    try {
                        activity.levelText6.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("03")) {
                    // First two characters "03": the running mode is "zhenjiu", on modeButton8
                    // with levelText1.
                    activity.currentCode = "zhenjiu";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton8.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton8.setEnabled(true);
                    } else {
                        activity.modeButton8.setEnabled(false);
                    }
                    activity.modeButton5.setEnabled(true);
                    activity.modeButton6.setEnabled(true);
                    activity.modeButton7.setEnabled(true);
                    activity.modeButton9.setEnabled(true);
                    activity.modeButton10.setEnabled(true);
                    try {
                        activity.levelText1.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("04")) {
                    // First two characters "04": the running mode is "huoguan", on modeButton9
                    // with levelText2.
                    activity.currentCode = "huoguan";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton9.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton9.setEnabled(true);
                    } else {
                        activity.modeButton9.setEnabled(false);
                    }
                    activity.modeButton5.setEnabled(true);
                    activity.modeButton6.setEnabled(true);
                    activity.modeButton7.setEnabled(true);
                    activity.modeButton8.setEnabled(true);
                    activity.modeButton10.setEnabled(true);
                    try {
                        activity.levelText2.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("05")) {
                    // First two characters "05": the running mode is "guasha", on modeButton10
                    // with levelText3.
                    activity.currentCode = "guasha";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.modeButton10.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.modeButton10.setEnabled(true);
                    } else {
                        activity.modeButton10.setEnabled(false);
                    }
                    activity.modeButton5.setEnabled(true);
                    activity.modeButton6.setEnabled(true);
                    activity.modeButton7.setEnabled(true);
                    activity.modeButton8.setEnabled(true);
                    activity.modeButton9.setEnabled(true);
                    try {
                        activity.levelText3.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                }
            } else if (activity.currentLayoutId == R.layout.main_preset) {
                // Ordinary frame on main_preset: the two preset buttons and the four step buttons
                // are selected or enabled first, then characters 0..1 pick the preset. The same
                // two characters name different codes on each layout: "02" is "anmo" on
                // main_level, "ranzhi" here and "anya" on main_setting. Here "00" matches nothing
                // and leaves currentCode empty.
                Button button = activity.findViewById(R.id.power_button);
                button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg2));
                activity.currentCode = "";
                // Active button !!!
                activity.presetButton1.setSelected(true);
                activity.presetButton2.setSelected(true);
                activity.modeButton1.setEnabled(true);
                activity.modeButton2.setEnabled(true);
                activity.modeButton3.setEnabled(true);
                activity.modeButton4.setEnabled(true);
                activity.presetButton1.setEnabled(true);
                activity.presetButton2.setEnabled(true);
                try {
                    activity.labelText5.setTextColor(Color.parseColor("#538579"));
                    activity.labelText4.setTextColor(Color.parseColor("#538579"));
                } catch (Exception e) {
                }
                // "02" on this layout: the preset is "ranzhi", on presetButton1 with labelText5.
                if (activity.lastValue.substring(0, 2).equals("02")) {
                    activity.currentCode = "ranzhi";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.presetButton1.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    // Same enable rule as on main_level. After a preset reply, presetButton1 is
                    // disabled while presetButton2 stays enabled.
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.presetButton1.setEnabled(true);
                    } else {
                        activity.presetButton1.setEnabled(false);
                    }
                    activity.presetButton2.setEnabled(true);
                    try {
                        activity.labelText5.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    // Same timer mapping as on main_level: "00" to "0b" become 0 to 11, and any
                    // other pair leaves timerText unchanged.
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("01")) {
                    // "01" on this layout: the preset is "sushen", on presetButton2 with
                    // labelText4.
                    activity.currentCode = "sushen";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.presetButton2.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.presetButton2.setEnabled(true);
                    } else {
                        activity.presetButton2.setEnabled(false);
                    }
                    activity.presetButton1.setEnabled(true);
                    try {
                        activity.labelText4.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                }
            } else if (activity.currentLayoutId == R.layout.main_setting) {
                // Ordinary frame on main_setting. "00" is "paida" on presetButton3, "01" is
                // "roucuo" on presetButton4 and "02" is "anya" on presetButton5. Any other pair
                // leaves currentCode empty.
                Button button = activity.findViewById(R.id.power_button);
                button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg2));
                activity.currentCode = "";
                // Active buttons !!!
                activity.presetButton5.setSelected(true);
                activity.presetButton3.setSelected(true);
                activity.presetButton4.setSelected(true);
                activity.modeButton1.setEnabled(true);
                activity.modeButton2.setEnabled(true);
                activity.modeButton3.setEnabled(true);
                activity.modeButton4.setEnabled(true);
                activity.presetButton3.setEnabled(true);
                activity.presetButton4.setEnabled(true);
                activity.presetButton5.setEnabled(true);
                try {
                    activity.labelText1.setTextColor(Color.parseColor("#538579"));
                    activity.labelText2.setTextColor(Color.parseColor("#538579"));
                    activity.labelText3.setTextColor(Color.parseColor("#538579"));
                } catch (Exception e) {
                }
                // The "paida" branch has the same shape as the preset branches, using
                // presetButton3 and labelText1.
                if (activity.lastValue.substring(0, 2).equals("00")) {
                    activity.currentCode = "paida";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.presetButton3.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.presetButton3.setEnabled(true);
                    } else {
                        activity.presetButton3.setEnabled(false);
                    }
                    activity.presetButton4.setEnabled(true);
                    activity.presetButton5.setEnabled(true);
                    try {
                        activity.labelText1.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("01")) {
                    // The "roucuo" branch uses presetButton4 and labelText2, enabling
                    // presetButton3 and presetButton5.
                    activity.currentCode = "roucuo";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.presetButton4.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.presetButton4.setEnabled(true);
                    } else {
                        activity.presetButton4.setEnabled(false);
                    }
                    activity.presetButton3.setEnabled(true);
                    activity.presetButton5.setEnabled(true);
                    try {
                        activity.labelText2.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                } else if (activity.lastValue.substring(0, 2).equals("02")) {
                    // The "anya" branch uses presetButton5 and labelText3, enabling presetButton3
                    // and presetButton4.
                    activity.currentCode = "anya";
                    if (!activity.paused) {
                        activity.paused = true;
                        activity.presetButton5.setSelected(true);
                        activity.valueText.setText(activity.currentLevel);
                    }
                    if (activity.pendingLayoutId != activity.previousLayoutId && (-1) != activity.pendingLayoutId) {
                        activity.presetButton5.setEnabled(true);
                    } else {
                        activity.presetButton5.setEnabled(false);
                    }
                    activity.presetButton3.setEnabled(true);
                    activity.presetButton4.setEnabled(true);
                    try {
                        activity.labelText3.setTextColor(Color.parseColor("#538579"));
                    } catch (Exception e) {
                    }
                    if (activity.lastValue.substring(2, 4).equals("00")) {
                        activity.timerText.setText("0");
                    } else if (activity.lastValue.substring(2, 4).equals("01")) {
                        activity.timerText.setText("1");
                    } else if (activity.lastValue.substring(2, 4).equals("02")) {
                        activity.timerText.setText("2");
                    } else if (activity.lastValue.substring(2, 4).equals("03")) {
                        activity.timerText.setText("3");
                    } else if (activity.lastValue.substring(2, 4).equals("04")) {
                        activity.timerText.setText("4");
                    } else if (activity.lastValue.substring(2, 4).equals("05")) {
                        activity.timerText.setText("5");
                    } else if (activity.lastValue.substring(2, 4).equals("06")) {
                        activity.timerText.setText("6");
                    } else if (activity.lastValue.substring(2, 4).equals("07")) {
                        activity.timerText.setText("7");
                    } else if (activity.lastValue.substring(2, 4).equals("08")) {
                        activity.timerText.setText("8");
                    } else if (activity.lastValue.substring(2, 4).equals("09")) {
                        activity.timerText.setText("9");
                    } else if (activity.lastValue.substring(2, 4).equals("0a")) {
                        activity.timerText.setText("10");
                    } else if (activity.lastValue.substring(2, 4).equals("0b")) {
                        activity.timerText.setText("11");
                    }
                }
            } else if (activity.currentLayoutId == R.layout.main_home) {
                // On main_home an ordinary frame only switches the main button to gear_btn_bg2.
                // Level, timer and mode state are untouched.
                Button button = activity.findViewById(R.id.power_button);
                button.setBackground(DeviceControlActivity.loadDrawableFor(activity, activity.getApplicationContext(), R.drawable.gear_btn_bg2));
            }
        }
        // Runs after every frame, on any layout. The enable tests above treat -1 as not pending,
        // so that value already disabled the running mode's button for this frame. From here on
        // pendingLayoutId holds previousLayoutId, just as after a reply.
        if ((-1) == activity.pendingLayoutId) {
            activity.pendingLayoutId = activity.previousLayoutId;
        }
    }
}
