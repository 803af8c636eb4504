// Stand-in for the "android-wheel" widget library (kankan.wheel.widget), which the registry doesn't
// serve: told when a wheel's current row changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
