package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.rim.device.api.system.Application;

import unnamed.GameCanvasScreen;
import unnamed.PlatformHelper;

/**
 * The MIDlet: shows the game's canvas and runs its frames on a thread of its own, one every
 * FRAME_MS. Hiding the canvas pauses the game and showing it resumes it.
 */
public class SDKMIDlet extends MIDlet implements Runnable {
   public static SDKMIDlet instance;
   private static final int FRAME_MS = 50;
   public long startTime;
   public boolean paused;
   public long paintTime;
   private GameCanvasScreen canvas;
   private Thread thread;

   protected void startApp() {
      if (this.canvas == null) {
         instance = this;
         PlatformHelper.midlet = this;
         this.startTime = System.currentTimeMillis();
         this.canvas = new GameCanvasScreen();
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.initGame();
         this.thread = new Thread(this);
         this.thread.start();
      } else {
         this.onShow();
      }
   }

   protected void pauseApp() {
      this.onHide();
   }

   public void destroyApp(boolean unconditional) {
      if (this.thread != null) {
         this.thread = null;
         this.canvas.gameLoop.release();
      }
   }

   public void run() {
      while (this.thread == Thread.currentThread()) {
         long frameStart = System.currentTimeMillis();
         if (!this.paused) {
            this.canvas.updateKeys();
            this.canvas.gameLoop.update(frameStart - this.startTime);
            this.canvas.paintFrame();
            this.canvas.flushGraphics();
         }
         long wait = FRAME_MS - (System.currentTimeMillis() - frameStart);
         try {
            Thread.sleep(wait > 1 ? wait : 1);
         } catch (InterruptedException e) {
         }
      }
   }

   public void onHide() {
      if (!this.paused) {
         this.paused = true;
         this.canvas.gameLoop.pause();
      }
   }

   public void onShow() {
      if (this.paused) {
         this.paused = false;
         // One resume a show: here while the game stayed in the foreground, or else on the first
         // frame back in the foreground (GameController.update).
         this.canvas.gameLoop.resume();
         Application.getApplication().requestForeground();
      }
   }
}
