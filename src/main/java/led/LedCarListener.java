/*
 * Callback contract for a car's state change, or for a car event with an integer id and a payload.
 */
package led;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

public interface LedCarListener {
    
    void onCarChanged(SelfBalancingCar car);

    void onCarEvent(SelfBalancingCar car, int eventId, Object data);
}
