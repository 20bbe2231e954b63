package com.solnebex.bubblebeat;

import com.evradex.MidpTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class CareerTest {

    static Object get(Object o, String name) throws Exception {
        Field f = FrameWork.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int state() throws Exception {
        return (Integer) get(null, "frameState");
    }

    static void until(Phone p, int s, long max) throws Exception {
        long end = System.currentTimeMillis() + max;
        while (state() != s) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + state() + " instead of " + s);
            p.pump(100);
        }
    }

    static void logs(String at) {
        Map<String, Integer> n = new HashMap<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogs())
            n.merge(i.tag + ":" + (i.msg.length() > 30 ? i.msg.substring(0, 30) : i.msg), 1, Integer::sum);
        System.out.println("LOGS " + at + " " + n);
    }

    @Test
    public void diag() throws Exception {
        long t0 = System.currentTimeMillis();
        Phone p = new Phone().start();
        until(p, 38, 30000);
        System.out.println("T 38 " + (System.currentTimeMillis() - t0));
        p.key("DPAD_CENTER");
        until(p, 9, 30000);
        System.out.println("T 9 " + (System.currentTimeMillis() - t0));
        p.key("DPAD_CENTER");
        until(p, -4, 30000);
        p.pump(2000);
        logs("menu");
        p.shot("career_d_menu");
        p.key("DPAD_CENTER");
        until(p, 14, 10000);
        p.type("Ann");
        p.pump(500);
        p.shot("career_d_name");
        p.key("DPAD_CENTER");
        until(p, 22, 10000);
        p.pump(500);
        logs("levels");
        p.shot("career_d_levels");
        p.key("DPAD_CENTER");
        until(p, 16, 10000);
        p.pump(3000);
        logs("talk");
        p.shot("career_d_talk");
        p.key("DPAD_CENTER");
        until(p, 11, 10000);
        p.shot("career_d_load");
        until(p, -5, 20000);
        System.out.println("T play " + (System.currentTimeMillis() - t0));
        p.pump(6000);
        p.shot("career_d_play");
        until(p, 42, 120000);
        System.out.println("T card " + (System.currentTimeMillis() - t0));
        p.pump(1500);
        p.shot("career_d_card");
        until(p, 16, 20000);
        System.out.println("T talk2 " + (System.currentTimeMillis() - t0));
        p.pump(3000);
        p.shot("career_d_talk2");
        byte[] r6 = new Record().loadRecord("dparty2", 6);
        System.out.println("R6 " + java.util.Arrays.toString(r6));
        logs("talk2");
        System.out.println("T end " + (System.currentTimeMillis() - t0));
        p.stop();
    }
}
