/*
 * Callers feed accelerometer samples in time order to updateAccel. The first sample only seeds the
 * gravity estimate; each later one updates it and checks whether the sample before it was a peak.
 * Each step goes to the listener registered last.
 */
package com.solleza.benfeito;

/**
 * Finds steps in raw accelerometer samples: a low-pass filter tracks gravity, and a step is a
 * peak of the acceleration along gravity above THRESHOLD, at least MIN_STEP_NS after the last one.
 */
public class StepCounter {
    private static final float GRAVITY_TAU_S = 1f;
    private static final float THRESHOLD = 1.8f;
    private static final long MIN_STEP_NS = 250000000L;

    private final float[] gravity = new float[3];
    private boolean started;
    private long lastSampleNs, lastStepNs;
    private float prev, last;
    private StepListener listener;

    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        if (!started) {
            gravity[0] = x;
            gravity[1] = y;
            gravity[2] = z;
            lastSampleNs = timeNs;
            // Setting the last step one full gap in the past lets the first peak count as a step.
            lastStepNs = timeNs - MIN_STEP_NS;
            started = true;
            return;
        }
        float dt = Math.max(0, timeNs - lastSampleNs) / 1e9f;
        lastSampleNs = timeNs;
        // Timestamps that go backwards give dt 0 and a = 1, leaving gravity unchanged. Example: 20
        // ms between samples gives a = 1 / 1.02 ≈ 0.98.
        float a = GRAVITY_TAU_S / (GRAVITY_TAU_S + dt);
        gravity[0] = a * gravity[0] + (1 - a) * x;
        gravity[1] = a * gravity[1] + (1 - a) * y;
        gravity[2] = a * gravity[2] + (1 - a) * z;
        float g = (float) Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
        if (g == 0) {
            return;
        }
        // acceleration along the gravity direction, without gravity itself
        float vertical = (x * gravity[0] + y * gravity[1] + z * gravity[2]) / g - g;
        // last is a peak when it rose from prev and is not below the new sample; the step carries
        // the new sample's time.
        if (last > prev && last >= vertical && last > THRESHOLD && timeNs - lastStepNs >= MIN_STEP_NS) {
            lastStepNs = timeNs;
            if (listener != null) {
                listener.step(timeNs);
            }
        }
        prev = last;
        last = vertical;
    }
}
