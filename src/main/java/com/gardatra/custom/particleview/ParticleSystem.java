/*
 * Holds a list of particles and the two threads that animate it. start creates and starts a
 * RenderThread for the view's surface and an UpdateThread that calls update, and stop tells both
 * threads to end. Subclasses decide how particles appear and move, and draw paints each one
 * centred on its x and y.
 */
package com.gardatra.custom.particleview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Subclasses supply spawn and update. update runs on UpdateThread while draw runs on RenderThread,
 * and both use particles, so each holds the system's lock while it does.
 */
public abstract class ParticleSystem {
    protected ParticleView view = null;
    RenderThread renderThread = null;
    UpdateThread updateThread = null;
    
    protected ArrayList<Particle> particles = new ArrayList<Particle>();
    
    public ParticleSystem(ParticleView view) {
        this.view = view;
    }
    
    /**
     * True only while both threads exist and are alive, and ParticleView checks it to avoid
     * starting a running system twice.
     */
    public boolean isRunning() {
        return (renderThread != null) && (updateThread != null) &&
                (renderThread.isAlive()) && (updateThread.isAlive());
    }
    
    public synchronized void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for(int i=0; i<particles.size(); i++) {
            Particle p = particles.get(i);
            int x = p.x; 
            int y = p.y;
            if(p.bitmap != null) {
                // Example: a 40 by 40 bitmap at scale 0.6 gives w = h = 24, so a particle at (100,
                // 50) is drawn into the rectangle from (88, 38) to (112, 62).
                int w = (int)(p.bitmap.getWidth()*p.scale);
                int h = (int)(p.bitmap.getHeight()*p.scale);
                
                RectF rf = new RectF();
                rf.left = x-w/2;
                rf.top = y-h/2;
                rf.right = rf.left+w;
                rf.bottom = rf.top+h;
                
                // A null source rectangle draws the whole bitmap, scaled into rf.
                canvas.drawBitmap(p.bitmap, null, rf, paint);
            }
            else {
                paint.setColor(p.color);
                canvas.drawCircle(x, y, p.radius, paint);
            }
        }
    }
    
    /**
     * Threads are created only when missing and started only when not alive.
     */
    public void start() {
        if(renderThread == null) {
            renderThread = new RenderThread(view, view.getHolder());
        }
        if(updateThread == null) {
            updateThread = new UpdateThread(this);
        }
        if(!this.renderThread.isAlive()) {
            this.renderThread.start();
        }
        if(!this.updateThread.isAlive()) {
            this.updateThread.start();
        }
    }
    
    /**
     * Threads end after their current loop pass rather than at once. The references are dropped so
     * the next start builds new threads, because a Java Thread cannot be started twice.
     */
    public void stop() {
        if(renderThread != null) {
            renderThread.running = false;
            renderThread = null;
        }
        if(updateThread != null) {
            updateThread.running = false;
            updateThread = null;
        }
    }
    
    /**
     * 产生一些粒子
     */
    public abstract void spawn(int howMany);
    
    /**
     * 更新粒子
     */
    public abstract void update(float deltaTime);
}
