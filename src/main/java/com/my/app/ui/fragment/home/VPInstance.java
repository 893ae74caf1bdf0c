package com.my.app.ui.fragment.home;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import unnamed.MainThreadHelper;

/**
 * Single process-wide instance. Every 3 seconds it moves each registered pager forward by one
 * page. Its thread starts with the first use of the class and loops without end. A screen
 * removes its pager when its view is destroyed.
 */
public class VPInstance {
    public static VPInstance INSTANCE=new VPInstance();
    private VPInstance(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // ViewPager2 must be changed on the main thread, so each step is posted there.
                    MainThreadHelper.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            for (ViewPager2 viewPager2:pagers) {
                                // Null entries in the list are skipped.
                                if (viewPager2!=null){
                                    int tempIndex=viewPager2.getCurrentItem()+1;
                                    viewPager2.setCurrentItem(tempIndex);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static VPInstance getInstance(){
        return INSTANCE;
    }

    public List<ViewPager2> pagers=new ArrayList<>();

    public void addPager(ViewPager2 pager){
        pagers.add(pager);
    }

    public void removePager(ViewPager2 pager){
        pagers.remove(pager);
    }
}
