/*
 * Calls the system's update every frameDelay milliseconds until ParticleSystem.stop clears
 * running.
 */
package com.gardatra.custom.particleview;

public class UpdateThread extends Thread {
    ParticleSystem system = null;
    boolean running = false;
    
    int frameDelay = 30;
    
    public UpdateThread(ParticleSystem system) {
        this.system = system;
        this.running = true;
    }
    
    @Override
    public void run() {
        while(running) {
            // deltaTime is always 0.03 seconds, the sleep length, not the measured time, so time
            // spent inside update itself is not counted.
            system.update(frameDelay * 0.001f);
            
            try {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
