/*
 * Callback that StepCounter calls once for each detected step, with the sample time in
 * nanoseconds.
 */
package com.solleza.benfeito;

public interface StepListener {
    void step(long timeNs);
}
