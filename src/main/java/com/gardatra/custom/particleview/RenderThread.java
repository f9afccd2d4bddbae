/*
 * Repeatedly locks the view's surface canvas, has the view draw the particles into it, posts the
 * canvas and sleeps frameDelay milliseconds, until ParticleSystem.stop sets running to false.
 */
package com.gardatra.custom.particleview;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
    ParticleView view = null;
    SurfaceHolder holder = null;
    /**
     * Set true by the constructor and false by ParticleSystem.stop, and checked by the loop once
     * per frame.
     */
    boolean running = false;
    
    /**
     * A 30 ms sleep after each frame limits the rate to about 33 frames per second, fewer when
     * drawing takes time.
     */
    int frameDelay = 30;
    
    public RenderThread(ParticleView view, SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
        
        running = true;
    }
    
    @Override
    public void run() {
        Canvas c = null;
        while(running) {
            try {
                // lockCanvas can return null when the surface is not available, so the finally
                // block posts a canvas only if one was locked.
                c = holder.lockCanvas();
                synchronized (holder) {
                    view.drawParticles(c);
                }
            }
            catch(Exception e) {
                // A failed frame is printed and skipped, and the loop continues.
                e.printStackTrace();
            }
            finally {
                if(c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            try {
                Thread.sleep(frameDelay);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
