/*
 * A SurfaceView that draws a ParticleSystem on a translucent surface placed above its window. It
 * starts the system once a system is set and the surface exists, whichever comes second. It stops
 * the system when the surface is destroyed or the system is cleared. RenderThread calls
 * drawParticles for each frame.
 */
package com.gardatra.custom.particleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ParticleView extends SurfaceView implements SurfaceHolder.Callback {
    
    private ParticleSystem particleSystem = null;
    
    // 指示SurfaceView是否准备好了绘制粒子
    private boolean surfaceReady = false;
    
    public ParticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ParticleView(Context context) {
        super(context);
        init(context);
    }
    
    public ParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * If the surface is not ready yet, surfaceCreated starts the system later.
     */
    public void setParticleSystem(ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
        if(surfaceReady && this.particleSystem != null) {
            this.particleSystem.start();
        }
        this.setVisibility(View.VISIBLE);
    }
    
    public boolean hasParticleSystem() {
        return this.particleSystem != null;
    }
    
    public void clearParticleSystem() {
        if(this.particleSystem != null) {
            this.particleSystem.stop();
            this.particleSystem = null;
        }
        
        this.setVisibility(View.INVISIBLE);
    }
    
    private void init(Context context) {
        getHolder().addCallback(this);
        // Places the surface above the window, and the translucent format lets cleared pixels show
        // what lies beneath.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        drawParticles(canvas);
        super.onDraw(canvas);
    }
    
    public void drawParticles(Canvas canvas) {
        if(particleSystem != null) {
            // Clears the canvas to fully transparent before drawing, so no earlier frame remains
            // under the particles.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            particleSystem.draw(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        surfaceReady = true;
        // After a stop in surfaceDestroyed the thread references are null, so isRunning is false
        // and start builds fresh threads.
        if(particleSystem != null && !particleSystem.isRunning()) {
            particleSystem.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Stopping here ends the render loop after its current frame, once the surface is gone.
        surfaceReady = false;
        if(particleSystem != null) {
            particleSystem.stop();
        }
    }

}
