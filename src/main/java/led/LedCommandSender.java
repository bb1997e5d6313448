/*
 * Reads LED settings from telemetry once, then handles every send call the same way: the shared
 * LedDataGenerator builds a frame, obtainMessage wraps it, and sendMessage queues it for the
 * handler's thread. The generator clears and refills its own tables on each call, so send calls
 * from different threads would interleave on that state. Only level has a setter; the other counts
 * keep the values they had at construction.
 */
package led;

import android.os.Handler;

import app.ble.TelemetryCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

/**
 * Turns effect requests into ProgrammableLedData and posts each one to the handler as message
 * SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED with the data as obj. The receiver can tell effects
 * apart only by the payload.
 */
public class LedCommandSender {
    public int brightnessLevel;
    public int ledCount;
    public Handler handler;
    /**
     * Built once in the constructor with ledCount; every send method reuses it, so every frame has
     * that length.
     */
    public LedDataGenerator generator;
    /**
     * A positive value means a level is present (see hasLevel); setLevel replaces it without
     * touching the generator.
     */
    public int level;
    public int segmentCount;
    public int zoneCount;
    
    /**
     * Fields are filled from the telemetry getters as written. ledCount comes from getLedCount()
     * and is fixed into the generator here, so changing ledCount later does not resize the frames.
     */
    public LedCommandSender(Handler handler, TelemetryCharacteristic telemetry) {
        this.handler = handler;
        this.level = telemetry.getLevel();
        this.ledCount = telemetry.getLedCount();
        this.segmentCount = telemetry.getSegmentCount();
        this.zoneCount = telemetry.getZoneCount();
        this.brightnessLevel = telemetry.getBrightnessLevel();
        this.generator = new LedDataGenerator(this.ledCount);
    }
    
    public int getLevel() {
        return level;
    }
    
    public void sendSolid(int color) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateSolid(color)));
    }
    
    public void sendTwoColor(int color1, int color2) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateTwoColor(color1, color2)));
    }
    
    public void sendFourColor(int color1, int color2, int color3, int color4) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateFourColor(color1, color2, color3, color4)));
    }
    
    /**
     * force becomes the frame's forceRestart; sendMirror, sendFill and sendBlinkFill are the only
     * sends that let the caller choose it, and the rest always send true.
     */
    public void sendMirror(int color1, int color2, boolean force) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateMirror(color1, color2, force)));
    }
    
    public void sendFill(int color, boolean force) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateFill(color, force)));
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public void sendStripes(int color1, int color2) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateStripes(color1, color2)));
    }
    
    public void sendBlinkFill(int color, boolean force) {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateBlinkFill(color, force)));
    }
    
    /**
     * Zero and negative levels both count as absent, so a telemetry level of 0 gives false.
     */
    public boolean hasLevel() {
        return level > 0;
    }
    
    /**
     * Every LED is set to opaque red in a single color set, with forceRestart true.
     */
    public void sendRed() {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateRed()));
    }
    
    public void sendRedEdges() {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateRedEdges()));
    }
    
    public void sendAlternating() {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateAlternating()));
    }
    
    /**
     * Same as sendSolid(0): every LED is written as three zero bytes, with forceRestart true.
     */
    public void sendOff() {
        handler.sendMessage(handler.obtainMessage(SelfBalancingCar.MSG_SET_PROGRAMMABLE_LED, generator.generateOff()));
    }
}
