/*
 * Drops coin bitmaps from just above the top edge of the view to below its bottom. update runs on
 * UpdateThread about every 30 ms. It counts down a spawn timer that adds one coin every 0.3 to 0.5
 * seconds, moves each coin, and removes coins that pass the bottom. spawn places new coins at a
 * random x with a 50-pixel margin on each side and adds none once 10 coins exist.
 */
package com.gardatra.custom.particleview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;

/**
 * 体验金币掉下来，作为粒子系统
 */
public class CoinParticleSystem extends ParticleSystem {
    private Bitmap coinBitmap = null;
    /**
     * Seconds until the next spawn. It starts at 0, so the first update spawns a coin.
     */
    private float spawnTimer = 0;
    
    public CoinParticleSystem(ParticleView view) {
        super(view);
        
        // Decoded once and shared by every coin this system spawns.
        this.coinBitmap = BitmapFactory.decodeResource(
                IKanApplication.appContext.getResources(), R.drawable.android_coin_tip);
    }
    
    @Override
    public synchronized void update(float deltaTime) {
        spawnTimer -= deltaTime;
        if(spawnTimer < 0) {
            spawn(1);
            spawnTimer = (float) (Math.random() * 0.2f + 0.3f);
        }
        
        int size = particles.size();
        for(int i=0; i<size; i++) {
            Particle p = particles.get(i);
            
            // Each coin moves down by velocityX and sideways by velocityY, which spawn sets to 0,
            // so coins fall straight down. With deltaTime 0.03, a speed of 300 to 400 gives 9 to
            // 12 pixels per step, truncated to int.
            int newX = (int) (p.x+p.velocityY*deltaTime);
            int newY = (int) (p.y+p.velocityX*deltaTime);
            
            // Coins are dropped once 20 pixels past the bottom edge. After a removal, size is
            // refreshed and i is stepped back so the element shifted into slot i is not skipped.
            if(newY > this.view.getHeight() + 20) {
                particles.remove(p);
                size = particles.size();
                i--;
            }
            
            p.x = newX;
            p.y = newY;
        }
    }

    @Override
    public void spawn(int count) {
        // The rectangle's top is 0 and its bottom is -20, so startY falls within the 20 pixels
        // just above the view.
        Rect bounds = new Rect(50, 0, this.view.getWidth() - 50, -20);
        
        // Spawns only while fewer than 10 coins exist. With the count of 1 that update passes,
        // this keeps the total at 10 or fewer.
        if(this.particles.size() < 10) {
            for(int i=0; i<count; i++) {
                double velocityX = 300 + (100 * Math.random());
                int startX = (int) (Math.random() * (bounds.right - bounds.left)) + bounds.left;
                int startY = (int) (Math.random() * (bounds.bottom - bounds.top)) + bounds.top;
                // Color and radius are 0 because the bitmap is drawn instead, and scale 0.6 draws
                // each coin at 60% of the bitmap size.
                Particle p = new Particle(0, 0, velocityX, 0, startX, startY, 
                        System.currentTimeMillis(), this.coinBitmap, 0.6f);
                particles.add(p);
            }
        }
    }
}
