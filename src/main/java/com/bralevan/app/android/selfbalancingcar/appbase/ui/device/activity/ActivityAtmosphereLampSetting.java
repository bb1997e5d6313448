/*
 * Lets the user pick a lamp mode and up to four colours for the car's lamp, stores the choice and
 * sends it to the connected car. Colours are kept as indices on the ColorScaleView and turned into
 * colour ints with getColor only when circles are painted or commands are sent. The switch
 * checkbox drives setColorsEnabled, which either sends an off command or calls applyLedConfig.
 * applyLedConfig repaints, saves to LedConfigStore and calls sendLedMode, which picks the
 * LedCommandSender call for the mode and then runs updateVisibility to show the colour slots that
 * mode uses. isConnected decides whether the car can be reached and caches the car's command
 * sender for later calls, and most changes post MSG_UPDATE_LAMP to a static handler that plays a
 * sound.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.CircleRadioView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.ColorScaleView;

import app.device.control.DeviceManager;
import app.util.SafeHandler;
import app.util.ToastUtils;

import led.LedCommandSender;
import led.LedConfigStore;

import java.util.Arrays;
import java.util.List;

/**
 * Registers with the shared device manager to hear about car changes, and is the callback target
 * of the static handler.
 */
public class ActivityAtmosphereLampSetting extends AbstractAppCompatActivity implements DeviceManager.DeviceStateListener, SafeHandler.HandlerCallback {
    public static final String TAG = "ActivityAtmosphereLampSetting";
    /**
     * 角标灯开关
     */
    public CheckBox brakeLightCheckBox;
    /**
     * The four colour slots hold indices on the colour scale, not colour ints;
     * colorScaleView.getColor(index) converts them.
     */
    public int color1;
    public int color2;
    public int color3;
    public int color4;
    public LinearLayout colorContainer;
    public ColorScaleView colorScaleView;
    public CircleRadioView colorCircle1;
    public CircleRadioView colorCircle2;
    public CircleRadioView colorCircle3;
    public CircleRadioView colorCircle4;
    public View colorContainer1;
    public View colorContainer2;
    public View colorContainer3;
    public View colorContainer4;
    public RadioGroup colorRadioGroup;
    public RadioButton color1Radio;
    public RadioButton color2Radio;
    public RadioButton color3Radio;
    public RadioButton color4Radio;
    public TextView lightModeValue;
    public String[] lightModes;
    /**
     * Lamp mode number 0 to 9, as switched on in sendLedMode and updateVisibility, and also the
     * index into lightModes. A negative stored value is shown as mode 0.
     */
    public int modeIndex;
    public DeviceManager deviceManager;
    public LedConfigStore ledConfigStore;
    public SelfBalancingCar car;
    /**
     * Stored on/off flag, read once at start. It only decides whether initViews resends the config
     * or just shows the stored colours.
     */
    public boolean ledOn;

    /**
     * Created in onCreate and set to null in onDestroy; applyLedConfig and updateColor post to it,
     * so they must only run between those two.
     */
    public static SafeHandler<ActivityAtmosphereLampSetting> handler;
    public static final int MSG_UPDATE_LAMP = 0x0111;

    /**
     * Cached by isConnected each time it finds the car in state 3. setColorsEnabled and
     * sendLedMode use this cached value.
     */
    public LedCommandSender ledCommandSender;

    public SoundPool soundPool;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initViews. When ledOn is stored and the car is connected, initViews calls
        // applyLedConfig, which posts to it. initDevice runs before initViews so that isConnected
        // sees the car.
        handler = new SafeHandler<>(this);
        // The stored mode and colour indices must be in the fields before initViews reads them.
        loadLedConfig();
        setContentView(R.layout.activity_light_setting);
        initDevice();
        initViews();
    }

    /**
     * Copies the stored flag, mode and four colour indices into fields; nothing here checks their
     * range.
     */
    private void loadLedConfig() {
        Context context = ApplicationMain.getInstance();
        ledConfigStore = new LedConfigStore(context);
        ledOn = ledConfigStore.isLedOn();
        modeIndex = ledConfigStore.getModeIndex();
        color1 = ledConfigStore.getColorIndex1();
        color2 = ledConfigStore.getColorIndex2();
        color3 = ledConfigStore.getColorIndex3();
        color4 = ledConfigStore.getColorIndex4();
    }

    /**
     * Used when the lamp is off or no car is connected. Paints the four circles from the stored
     * indices and disables every picker without sending anything, then shows the slots for the
     * stored mode.
     */
    private void showStoredColors() {
        colorCircle1.setPaintColor(colorScaleView.getColor(color1));
        colorCircle2.setPaintColor(colorScaleView.getColor(color2));
        colorCircle3.setPaintColor(colorScaleView.getColor(color3));
        colorCircle4.setPaintColor(colorScaleView.getColor(color4));
        colorScaleView.setColorEnabled(false);
        colorCircle1.setColorEnabled(false);
        colorCircle2.setColorEnabled(false);
        colorCircle3.setColorEnabled(false);
        colorCircle4.setColorEnabled(false);
        updateVisibility(modeIndex);
    }



    /**
     * 根据模式更新界面显示
     */
    private void updateVisibility(int mode) {
        // Each mode shows as many colour slots as sendLedMode passes colours. Modes 0, 1 and 5 use
        // one, 3, 7 and 8 use two, 9 uses four, and 2, 4 and 6 use none, so the whole colour area
        // is hidden. Any other value leaves the views as they are.
        switch (mode) {
            case 0:
            case 1:
            case 5: // 只显示 color1
                colorContainer1.setVisibility(View.VISIBLE);
                color1Radio.setVisibility(View.VISIBLE);
                colorCircle1.setVisibility(View.VISIBLE);
                colorContainer2.setVisibility(View.GONE);
                colorContainer3.setVisibility(View.GONE);
                colorContainer4.setVisibility(View.GONE);
                color2Radio.setVisibility(View.GONE);
                color3Radio.setVisibility(View.GONE);
                color4Radio.setVisibility(View.GONE);
                colorCircle2.setVisibility(View.GONE);
                colorCircle3.setVisibility(View.GONE);
                colorCircle4.setVisibility(View.GONE);
                // Makes sure the only visible slot is checked, so updateColor and applyLedConfig
                // have a target. Checking it fires the radio group listener, which calls
                // applyLedConfig when the switch is on.
                if (!color1Radio.isChecked()) {
                    color1Radio.setChecked(true);
                }
                // The colour bar and radio row appear only while the switch is on, even when the
                // mode uses colours.
                if (!brakeLightCheckBox.isChecked()) {
                    colorContainer.setVisibility(View.GONE);
                    colorRadioGroup.setVisibility(View.GONE);
                    colorScaleView.setColorEnabled(false);
                } else {
                    colorContainer.setVisibility(View.VISIBLE);
                    colorRadioGroup.setVisibility(View.VISIBLE);
                    colorScaleView.setColorEnabled(true);
                }
                break;
            case 2:
            case 4:
            case 6: // 不显示颜色条和圆点
                colorContainer.setVisibility(View.GONE);
                colorRadioGroup.setVisibility(View.GONE);
                colorScaleView.setColorEnabled(false);
                break;

            case 8:
            case 7:
            case 3: // 只显示 color1、color2
                colorContainer1.setVisibility(View.VISIBLE);
                colorContainer2.setVisibility(View.VISIBLE);
                colorCircle1.setVisibility(View.VISIBLE);
                colorCircle2.setVisibility(View.VISIBLE);
                color1Radio.setVisibility(View.VISIBLE);
                color2Radio.setVisibility(View.VISIBLE);
                // Keeps color2 if it is already checked. A checked color3 or color4 counts as
                // neither, so color1 is checked instead.
                if (!color1Radio.isChecked() && !color2Radio.isChecked()) {
                    color1Radio.setChecked(true);
                }
                colorContainer3.setVisibility(View.GONE);
                colorContainer4.setVisibility(View.GONE);
                color3Radio.setVisibility(View.GONE);
                color4Radio.setVisibility(View.GONE);
                colorCircle3.setVisibility(View.GONE);
                colorCircle4.setVisibility(View.GONE);
                if (!brakeLightCheckBox.isChecked()) {
                    colorContainer.setVisibility(View.GONE);
                    colorRadioGroup.setVisibility(View.GONE);
                    colorScaleView.setColorEnabled(false);
                } else {
                    colorContainer.setVisibility(View.VISIBLE);
                    colorRadioGroup.setVisibility(View.VISIBLE);
                    colorScaleView.setColorEnabled(true);
                }

                break;
            case 9: // 全部显示
                colorCircle1.setVisibility(View.VISIBLE);
                colorCircle2.setVisibility(View.VISIBLE);
                colorCircle3.setVisibility(View.VISIBLE);
                colorCircle4.setVisibility(View.VISIBLE);
                color1Radio.setVisibility(View.VISIBLE);
                color2Radio.setVisibility(View.VISIBLE);
                color3Radio.setVisibility(View.VISIBLE);
                color4Radio.setVisibility(View.VISIBLE);
                colorContainer1.setVisibility(View.VISIBLE);
                colorContainer2.setVisibility(View.VISIBLE);
                colorContainer3.setVisibility(View.VISIBLE);
                colorContainer4.setVisibility(View.VISIBLE);
                // If no slot is checked yet, color1 is checked so a slot is always selected in
                // four-colour mode.
                if (!color1Radio.isChecked() && !color2Radio.isChecked() && !color3Radio.isChecked() && !color4Radio.isChecked()) {
                    color1Radio.setChecked(true);
                }
                if (!brakeLightCheckBox.isChecked()) {
                    colorContainer.setVisibility(View.GONE);
                    colorRadioGroup.setVisibility(View.GONE);
                    colorScaleView.setColorEnabled(false);
                } else {
                    colorContainer.setVisibility(View.VISIBLE);
                    colorRadioGroup.setVisibility(View.VISIBLE);
                    colorScaleView.setColorEnabled(true);
                }


                break;
        }
    }
    /**
     * 根据当前车辆连接状态，更新角标灯开关 UI 并设置状态。
     */
    private void updateBrakeLightState() {
        // Makes the switch match the connection. When this changes the switch's state, its
        // listener runs setColorsEnabled, which sends off or resends the config to a connected
        // car.
        if (isConnected()) {
            brakeLightCheckBox.setChecked(true);
            colorScaleView.setColorEnabled(true);
        } else {
            colorScaleView.setColorEnabled(false);
            brakeLightCheckBox.setChecked(false);
        }
    }


    /**
     * 显示灯光模式选择对话框
     */
    private void showModeDialog() {
        // No dialog without a connection, because choosing a mode sends it at once.
        if (!isConnected()) {
            ToastUtils.showShortToast(R.string.error_connected_fail);
            return;
        }
        // A negative stored mode preselects the first entry; for example, modeIndex -1 gives
        // currentMode 0.
        int currentMode = (modeIndex < 0) ? 0 : modeIndex;
        AlertDialog dialog = new AlertDialog.Builder(ActivityAtmosphereLampSetting.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                .setTitle(R.string.label_ambient_light_setting)
                .setSingleChoiceItems(new LightModeAdapter(Arrays.asList(lightModes), currentMode), currentMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the list position, so it is used directly as the mode number.
                        // The dialog closes before applyLedConfig saves and sends the mode.
                        modeIndex = which;
                        dialog.dismiss();
                        lightModeValue.setText(lightModes[modeIndex]);
                        applyLedConfig();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Single-choice list for the mode dialog, reusing the speed-limit row layout. Only the row at
     * selectedIndex has its checkbox checked.
     */
    public static class LightModeAdapter extends BaseAdapter{

        public List<String> items;

        public int selectedIndex = 0;

        public LightModeAdapter(List<String> items, int selected){
            this.items = items;
            // A null list or an out-of-range selection leaves selectedIndex at 0; for example,
            // selected 12 with ten items marks row 0.
            if (items != null && selected >= 0 && selected < items.size()){
                this.selectedIndex = selected;

            }
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row stores its ViewHolder as the tag, and a recycled row reads it back.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed_limit, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder =(ViewHolder) convertView.getTag();
            }

            // Both branches are needed because a recycled row keeps its previous check state.
            if (selectedIndex == position){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }

            String itemString = items.get(position);
            holder.text.setText(itemString);

            return convertView;
        }


        public class ViewHolder{
            public final View itemView;
            public final TextView text;
            public final CheckBox checkBox;
            public ViewHolder(View itemView){
                this.itemView = itemView;
                text = (TextView)itemView.findViewById(R.id.speed_limit_item_text);
                checkBox = itemView.findViewById(R.id.speed_limit_item_checkbox);
            }
        }
    }

    public static class LightModeItem{

        public String name;
        public boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked(){
            return checked;
        }



    }

    /**
     * 初始化界面和事件监听
     */
    private void initViews() {
        // modeIndex indexes this array, so the order of the names must match the mode numbers in
        // sendLedMode.
        lightModes = getResources().getStringArray(R.array.light_mode);
        // 初始化标题和返回按钮
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.label_ambient_light_setting));

        View backBtn = findViewById(R.id.action_bar_button_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化颜色选择单选组
        colorRadioGroup = findViewById(R.id.colorRadio);
        // Switching slots matters only while the switch is on. applyLedConfig then moves the scale
        // to the new slot's stored index and resends the config.
        colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (brakeLightCheckBox.isChecked()) {
                    applyLedConfig();
                }
            }
        });

        // 初始化颜色选择条
        colorScaleView = findViewById(R.id.colorScaleView);
        // While dragging, only the slot index and circle change, and each step posts
        // MSG_UPDATE_LAMP through updateColor. Releasing also saves and sends.
        colorScaleView.setOnColorSelectedListener(new ColorScaleView.OnColorSelectedListener() {
            @Override
            public void onColorChanging(int progress, @ColorInt int color) {
                updateColor(progress,color);
            }

            @Override
            public void onColorSelected(int progress, @ColorInt int color) {
                updateColor(progress, color);
                applyLedConfig();
            }
        });

        // 初始化颜色容器视图
        colorContainer = findViewById(R.id.color_container);
        colorContainer1 = findViewById(R.id.color_container1);
        colorContainer2 = findViewById(R.id.color_container2);
        colorContainer3 = findViewById(R.id.color_container3);
        colorContainer4 = findViewById(R.id.color_container4);

        // 灯光模式选项
        lightModeValue = findViewById(R.id.value_light_mode);
        // Same clamp as in showModeDialog, so a negative stored mode shows the first name instead
        // of failing on the array.
        int displayModeIndex = (modeIndex < 0) ? 0 : modeIndex;
        lightModeValue.setText(lightModes[displayModeIndex]);

        // 初始化四个颜色圆点
        colorCircle1 = findViewById(R.id.color_img1);
        colorCircle2 = findViewById(R.id.color_img2);
        colorCircle3 = findViewById(R.id.color_img3);
        colorCircle4 = findViewById(R.id.color_img4);

        // 角标灯开关监听
        brakeLightCheckBox = (CheckBox) findViewById(R.id.checkbox_brake_light);
        // Every change of the switch, including changes made in code by updateBrakeLightState,
        // goes through setColorsEnabled.
        brakeLightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setColorsEnabled(isChecked);
            }
        });

        // 角标灯行点击事件
        View brakeLightLayout = findViewById(R.id.layout_brake_light);
        // A tap toggles the switch only when a car is connected. Otherwise it forces the switch
        // off and hides the mode row.
        brakeLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = isConnected();
                if (!connected) {
                    findViewById(R.id.layout_high_mode).setVisibility(View.GONE);
                    brakeLightCheckBox.setChecked(false);
                } else {
                    brakeLightCheckBox.setChecked(!brakeLightCheckBox.isChecked());
                }
            }
        });

        // 灯光模式行点击事件
        View highModeLayout = findViewById(R.id.layout_high_mode);
        highModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });

        // 初始化单选按钮
        color1Radio = findViewById(R.id.color1);
        color2Radio = findViewById(R.id.color2);
        color3Radio = findViewById(R.id.color3);
        color4Radio = findViewById(R.id.color4);

        // With the stored lamp on and a car connected, the switch is turned on and the config is
        // resent. Otherwise the stored colours are only shown, disabled.
        if (ledOn && isConnected()) {
            updateBrakeLightState();
            applyLedConfig();
        } else {
            showStoredColors();
        }
    }


    /**
     * 根据颜色选择结果更新对应UI
     * @param progress 颜色索引
     * @param color 颜色值
     */
    public final void updateColor(int progress, @ColorInt int color) {
        // progress is stored as the index of the checked slot, and color only repaints that slot's
        // circle; nothing is saved or sent here. With no slot checked, only the sound message is
        // posted.
        handler.sendEmptyMessage(MSG_UPDATE_LAMP);
        int selectedRadioId = colorRadioGroup.getCheckedRadioButtonId();
        if (selectedRadioId == R.id.color1) {
            color1 = progress;
            colorCircle1.setPaintColor(color);
        } else if (selectedRadioId == R.id.color2) {
            color2 = progress;
            colorCircle2.setPaintColor(color);
        } else if (selectedRadioId == R.id.color3) {
            color3 = progress;
            colorCircle3.setPaintColor(color);
        } else if (selectedRadioId == R.id.color4) {
            color4 = progress;
            colorCircle4.setPaintColor(color);
        }
    }

    /**
     * 设置颜色选择相关UI的可用性
     */
    private void setColorsEnabled(boolean isEnabled) {
        // Enabling also shows the mode row and disabling hides it, whether or not a car is
        // connected.
        colorScaleView.setColorEnabled(isEnabled);
        colorCircle1.setColorEnabled(isEnabled);
        colorCircle2.setColorEnabled(isEnabled);
        colorCircle3.setColorEnabled(isEnabled);
        colorCircle4.setColorEnabled(isEnabled);
        findViewById(R.id.layout_high_mode).setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        // Reads the car state directly and relies on the sender cached by an earlier isConnected
        // call. With no car in state 3, only the views change.
        if (car != null && car.getStateId() == 3 && ledCommandSender != null) {
            if (!isEnabled) {
                ledCommandSender.sendOff();
                // Saving the flag as false makes the next start show the stored colours instead of
                // resending them.
                ledConfigStore.saveConfig(false, modeIndex, color1, color2, color3, color4);
                updateVisibility(modeIndex);
            } else {
                applyLedConfig();
            }
        }
    }

    /**
     * Repaints all four circles from their indices and points the scale and the check mark at the
     * checked slot. It then saves the switch state, mode and indices and sends them. Saving comes
     * before sendLedMode checks the connection, so a change is stored even when sending is refused
     * with a toast.
     */
    private void applyLedConfig() {
        handler.sendEmptyMessage(MSG_UPDATE_LAMP);
        colorCircle1.setPaintColor(colorScaleView.getColor(color1));
        colorCircle2.setPaintColor(colorScaleView.getColor(color2));
        colorCircle3.setPaintColor(colorScaleView.getColor(color3));
        colorCircle4.setPaintColor(colorScaleView.getColor(color4));

        int selected = colorRadioGroup.getCheckedRadioButtonId();
        if (selected == R.id.color1) {
            colorScaleView.setCurrentIndex(color1);
            colorCircle1.setChecked(true);
            colorCircle2.setChecked(false);
            colorCircle3.setChecked(false);
            colorCircle4.setChecked(false);
        } else if (selected == R.id.color2) {
            colorScaleView.setCurrentIndex(color2);
            colorCircle1.setChecked(false);
            colorCircle2.setChecked(true);
            colorCircle3.setChecked(false);
            colorCircle4.setChecked(false);
        } else if (selected == R.id.color3) {
            colorScaleView.setCurrentIndex(color3);
            colorCircle1.setChecked(false);
            colorCircle2.setChecked(false);
            colorCircle3.setChecked(true);
            colorCircle4.setChecked(false);
        } else if (selected == R.id.color4) {
            colorScaleView.setCurrentIndex(color4);
            colorCircle1.setChecked(false);
            colorCircle2.setChecked(false);
            colorCircle3.setChecked(false);
            colorCircle4.setChecked(true);
        }

        // The indices become colour ints only here; for example, mode 3 sends c1 and c2 and
        // ignores c3 and c4.
        int c1 = colorScaleView.getColor(color1);
        int c2 = colorScaleView.getColor(color2);
        int c3 = colorScaleView.getColor(color3);
        int c4 = colorScaleView.getColor(color4);

        ledConfigStore.saveConfig(brakeLightCheckBox.isChecked(), modeIndex, color1, color2, color3, color4);
        sendLedMode(modeIndex, c1, c2, c3, c4);
    }

    /**
     * Always false, so fill, mirror and blink-fill are always sent with the same direction flag.
     */
    public final boolean isReversed() {
        return false;
    }

    /**
     * Each mode number maps to one LedCommandSender call, and modes 2, 4 and 6 take no colours. An
     * unknown mode sends nothing, and updateVisibility then ignores it too. Without a connection
     * it only shows a toast and leaves the views unchanged.
     */
    public final void sendLedMode(int mode, int c1, int c2, int c3, int c4) {
        if (!isConnected()) {
            ToastUtils.showShortToast(R.string.error_connected_fail);
            return;
        }

        switch (mode) {
            case 0:
                ledCommandSender.sendSolid(c1);
                break;
            case 1:
                ledCommandSender.sendFill(c1, isReversed());
                break;
            case 2:
                ledCommandSender.sendRed();
                break;
            case 3:
                ledCommandSender.sendMirror(c1, c2, isReversed());
                break;
            case 4:
                ledCommandSender.sendAlternating();
                break;
            case 5:
                ledCommandSender.sendBlinkFill(c1, isReversed());
                break;
            case 6:
                ledCommandSender.sendRedEdges();
                break;
            case 7:
                ledCommandSender.sendTwoColor(c1, c2);
                break;
            case 8:
                ledCommandSender.sendStripes(c1, c2);
                break;
            case 9:
                ledCommandSender.sendFourColor(c1, c2, c3, c4);
                break;
            default:
                break;
        }
        updateVisibility(mode);
    }

    public final boolean isConnected() {
        // Connected means the car exists, is in state 3 and returns a non-null sender; as a side
        // effect, that sender is cached in ledCommandSender.
        boolean connected = car != null && car.getStateId() == 3;
        if (!connected) {
            return false;
        }
        ledCommandSender = car.getLedCommandSender();
        return ledCommandSender != null;
    }


    @Override
    public void onScanningChanged(boolean shown) {

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_LAMP) {
            // Plays sample 1 at full left and right volume, priority 0, with no loop and at normal
            // rate.
            soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }


    /**
     * 车辆变化时更新角标灯开关状态
     */
    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        // The new car may be null, and then the switch is turned off.
        this.car = car;
        updateBrakeLightState();
    }

    /**
     * 处理车辆状态变化事件
     * 根据不同的车辆状态更新UI和触发相应的操作
     */
    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int eventCode, Object param) {
        // Events from any car other than the current one are ignored.
        if (car != this.car) {
            return;
        }
        switch (eventCode) {
            case 10000:
                updateBrakeLightState();
                break;
            case 10001:
                // Only detail value 20220 of this event is reported; other values show nothing.
                if ((Integer) param == 20220) {
                    // 设置失败提示
                    ToastUtils.showShortToast(R.string.setting_failed);
                }
                break;
            case 10235:
                updateBrakeLightState();
                break;

            case 10227:
                ToastUtils.showShortToast(R.string.setting_failed);
                break;
            case 10236:
                ToastUtils.showShortToast(R.string.setting_success);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceManager != null) {
            deviceManager.unregisterListener(this);
        }
        // Drops pending sound messages before releasing the handler. The handler is then null, so
        // applyLedConfig and updateColor must not run after this.
        handler.removeCallbacksAndMessages(null);
        handler.release();
        handler = null;
        if (soundPool != null){
            soundPool.release();
        }
    }


    /**
     * 初始化设备管理相关功能
     */
    private void initDevice() {
        // Uses the manager created by the main activity. If it is absent, car stays null,
        // isConnected reports false and every send path only shows a toast.
        deviceManager = ActivityDeviceMain.deviceManager;
        if (null != deviceManager) {
            deviceManager.registerListener(this);
            car = deviceManager.getSelectedDevice();
        }
        // Allows up to 10 streams on the system audio stream; handleMessage plays the loaded
        // sample.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.dada, 1);
    }



}
