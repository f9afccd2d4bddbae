/*
 * Holds one particle's position, motion and appearance as package-private fields that a
 * ParticleSystem moves in update and reads in draw, with x and y starting at the spawn point.
 */
package com.gardatra.custom.particleview;

import android.graphics.Bitmap;

public class Particle {
    int x, y;
    int startX, startY;
    /**
     * color and radius apply only when bitmap is null, in which case draw paints a filled circle.
     */
    int color;
    int radius;
    double velocityX, velocityY;
    long birthTime;
    Bitmap bitmap;
    /**
     * Multiplies the bitmap's width and height when it is drawn.
     */
    float scale;
    
    public Particle(int color, int radius, double velocityX, double velocityY,
            int startX, int startY, long birthTime, Bitmap bitmap, float scale) {
        this.color = color;
        this.radius = radius;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.startX = startX;
        this.startY = startY;
        this.x = this.startX;
        this.y = this.startY;
        this.birthTime = birthTime;
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
