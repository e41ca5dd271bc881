/*
 * Wraps a Runnable so its progress can be queried and so any Exception it throws is swallowed
 * instead of reaching the queue's thread. status moves from idle to doing to done across run.
 * cancel before run makes run skip the wrapped task while still marking it done. MsAdInitManager
 * uses isRunnig to avoid replacing a timeout timer that is mid-execution.
 */
package com.ms.sdk.adapter.networkInit;

import androidx.annotation.NonNull;

import common.lib.core.util.Logger;

public class RunWrapper implements Runnable, Thread.UncaughtExceptionHandler {


    Runnable exeRun;

    final byte RUN_IDEL = -1;
    final byte RUN_DOING = 1;
    final byte RUN_DONE = 0;

    /**
     * Cleared by cancel and checked only once, at the start of run.
     */
    private volatile boolean running = true;

    
   public RunWrapper(Runnable exe){
       exeRun = exe;
       status = RUN_IDEL;
   }

   public RunWrapper(){
       status = RUN_IDEL;
   }

   public void cancel(){

       running = false;
   }

   public boolean isDone(){
       return  status == RUN_DONE;
   }

    public boolean isIDEL(){
        return  status == RUN_IDEL;
    }


    public boolean isRunnig(){
        return status == RUN_DOING;
    }


    public void resetStatus(){
        status = RUN_IDEL;
    }

    byte status = RUN_IDEL;


    @Override
    public void run() {

        status = RUN_DOING;
       try {
           if(running){
               exeRun.run();
           }
       }catch (Exception e){
           // 捕获异常
       }finally {
           // Set in finally, so a task that threw still reads as done.
           status = RUN_DONE;
       }


    }

   public void setExeRun(Runnable r){
       this.exeRun = r;
   }
    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        Logger.error(t.getId() + " error : " + e);
    }
}
