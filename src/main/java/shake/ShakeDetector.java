package shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: the device moved harder than gravity by a
 * margin several times within a short time. The end of a shake is reported once it has been
 * still for a while.
 */
public class ShakeDetector implements SensorEventListener {
    /** Acceleration, in g, above which a movement counts towards a shake. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    /** Movements needed within SHAKE_WINDOW_MS to make a shake. */
    private static final int SHAKE_MIN_COUNT = 3;
    private static final long SHAKE_WINDOW_MS = 1000;
    /** Quiet time after which a shake has ended and another one can start. */
    private static final long SHAKE_END_MS = 1000;

    public interface ShakeListener {
        void onShake();

        void onShakeEnd();
    }

    private final SensorManager sensorManager;
    private ShakeListener listener;
    private long firstMoveTime;
    private long lastMoveTime;
    private int moveCount;
    private boolean shaking;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Forgets the movements counted so far.
     */
    public void reset() {
        firstMoveTime = 0;
        lastMoveTime = 0;
        moveCount = 0;
        shaking = false;
    }

    public void start(ShakeListener listener) {
        stop();
        this.listener = listener;
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listener = null;
        reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = System.currentTimeMillis();

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            if (moveCount == 0 || now - firstMoveTime > SHAKE_WINDOW_MS) {
                firstMoveTime = now;
                moveCount = 0;
            }
            lastMoveTime = now;
            moveCount++;
            if (!shaking && moveCount >= SHAKE_MIN_COUNT) {
                shaking = true;
                listener.onShake();
            }
        } else if (shaking && now - lastMoveTime > SHAKE_END_MS) {
            reset();
            listener.onShakeEnd();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
