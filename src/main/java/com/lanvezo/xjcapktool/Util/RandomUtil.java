package com.lanvezo.xjcapktool.Util;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /**
     * @return a random number from min (included) to max (excluded)
     */
    public static int getRandomNum(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
