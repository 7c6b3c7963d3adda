/*
 * Turns audio input into a light level in several ways: FFT bars weighted into a level, single FFT
 * bytes, the system music volume, the spread of a waveform, and decibel estimates of 16-bit
 * samples. Most paths hand the result to BleManager; setColorByWave uses setColor with the MAC
 * address, and the others use sendSevenColor. The methods share static state such as count,
 * percent, lastPercent and lastdb, so mixing strategies, or calling from several threads, changes
 * each other's results.
 */
package com.quavidex.naantelight.utils;

import android.media.AudioManager;
import android.util.Log;

import com.quavidex.naantelight.ble.BleManager;

import java.util.Arrays;

public class CannelDataUtil {
    protected static final int CYLINDER_NUM = 26;  //水晶柱条数
    /**
     * Per-bar heights kept across calls. A bar jumps straight up to a higher new value and
     * otherwise falls by one per call, which gives a slow decay.
     */
    protected static byte[] mData = new byte[CYLINDER_NUM];
    private static int lastLevel = 0;
    private static int percent = 0;
    private static int lastSendPercent = 0;
    private static int lastPercentWave = 0;
    /**
     * Shared counter. setColor cycles it 0..3, setColorFFt counts it down 3..0, and setColorByfft
     * counts calls in a row with zero volume.
     */
    public static int count = 0;
    private static boolean mIsRand;
    private static long lastClickTime;
    public static void setColor(byte[] buf, String macAddress, AudioManager audioManager){
        int maxVolume = 0,currentVolume = 0;
        if (audioManager!=null){
             maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取系统最大音量
             currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }



        int level = 0;

        int n = buf.length;

        // Element 0 holds |buf[1]|. Each later element is the magnitude of one (real, imaginary)
        // byte pair, starting at buf[2]. buf must have an even length so that ival+1 stays in
        // range, and it needs at least 52 bytes so that index 26 exists.
        int[] fftBuf = new int[(n / 2) + 1];
        fftBuf[0] = Math.abs(buf[1]);

        int rval = 1;
        int ival = 2;

        while (ival < n) {
            fftBuf[rval] = (int) Math.hypot(buf[ival], buf[ival + 1]);
            ival += 2;
            rval++;
        }
        for (int i = 0; i < CYLINDER_NUM; i++) {
            // Bar i reads bin 26-i, so bins 26 down to 1 fill bars 0..25. A largest magnitude of
            // about 181 divided by 7 gives 25, which fits in a byte.
            byte height = (byte) (Math.abs(fftBuf[CYLINDER_NUM - i])/7);  //7:音频灵敏度
            if ((height) > mData[i]) {
                mData[i] = height;
            } else if (mData[i] > 0) {
                mData[i] = (byte) (mData[i] - 1);
            }
        }
        // Weights 1, 2, 5, 5, 2 and 1 stress the two middle bars, so level runs from 0 to 16 times
        // the tallest bar.
        level = mData[0]*1+mData[6] *2+mData[12] *5+mData[13] *5+mData[19] *2+mData[25]*1;
        int levelChange = Math.abs(level - lastLevel);

        // Level picks a band. Within a band, a small change holds the band's high value, a large
        // change follows the direction of movement, and a middle change depends on the previous
        // percent. Example: level 30, lastLevel 24, change 6 and lastPercent 70 (>40) give 30; the
        // next similar call gives 70, so the output alternates.
        if (level<=8){
            percent = 5;

        }else if (level<20){
            if (levelChange<7) {
                percent = 35;
            }else if (levelChange<10){
                if (lastPercent>=30){
                    percent =  15;
                }else{
                    percent =  35;
                }
            }else {
                if (level>lastLevel) {
                    percent = 35;
                }else{
                    percent =  15;
                }
            }
        }else if (level>=20&&level<40){
            if (levelChange<4){
                percent =  70;

            }else if (levelChange<8){
                if (lastPercent>40){
                    percent =  30;
                }else{
                    percent =  70;
                }
            }else {
                if (level>lastLevel) {
                    percent = 70;
                }else{
                    percent =  20;
                }
            }
        }else if (level>=40&&level<60){
            if (levelChange<4){
                percent = 80;
            }else if (levelChange<7){
                if (lastPercent>60){
                    percent =  40;
                }else{
                    percent =  80;
                }
            }else {
                if (level>lastLevel) {
                    percent =  80;
                }else{
                    percent =  25;
                }
            }
        }else{
            if (levelChange<5){
                percent = 100;
            }else if (levelChange<10){
                if (lastPercent>30){
                    percent =  50;
                }else{
                    percent =  100;
                }
            }else {
                if (level>lastLevel) {
                    percent = 100;
                }else{
                    percent =  30;
                }
            }
        }

        // Scales by the share of music volume. With a null AudioManager both volumes are 0, so
        // 0f/0 is NaN and the cast gives 0; the floor below then raises it to 5.
        percent = (int) (percent * (currentVolume*1f/maxVolume));

        boolean plus = false;
        // While volume is nonzero, plus is true once in every four calls (count 0, then 1, 2, 3,
        // then back to 0). At zero volume it stays false and count is untouched.
        if (currentVolume != 0 ){
            plus = count == 0;
            count ++;
            if (count > 3) {
                count = 0;
            }
        }

        if (percent <= 5){
            percent = 5;
        }

        BleManager.getInstance().sendSevenColor(percent,plus);

        // Stores the percent after scaling and flooring, so the next call compares the band
        // against that value.
        lastPercent = percent;
        lastLevel = level;

    }
    private static int lastPercent;
    public static void setColorFFt(byte[] input, String macAddress){
        if (input == null){
            return;
        }
        // The return value is ignored; the call only advances AppUtils' shared lastClickTime.
        AppUtils.isDoubleClick(100);

        long timeCurrent = System.currentTimeMillis();
        // A gap between 95 and 100 ms sends 0, and a gap of 95 ms or less sends nothing. Only gaps
        // of 100 ms or more go on. lastClickTime changes only in these two early branches, so
        // calls that pass are measured from an earlier stamp.
        if ((timeCurrent - lastClickTime < 100) && (timeCurrent - lastClickTime > 95)) {
            lastClickTime = timeCurrent;
            BleManager.getInstance().sendSevenColor(0,false);
            return;
        }
        if (timeCurrent - lastClickTime <= 95){
            lastClickTime = timeCurrent;
            return;
        }

        int index = count == 2 ? 1 : 0;
        // The int sum wraps when cast to byte, and p maps it to the range 0..99. Example: input
        // -100 gives 28, so p = 50*28/128+50 = 60. Input 10 gives 138, which wraps to -118, so p =
        // 3 and takes the low branch.
        byte fft = (byte) (input[index] + 128);
        /**
         * p : return的百分比
         * fft 的取值范围 (-128,127)
         * p : (0,100)
         */
        int p = (int) (50*fft/128f + 50);
        if (p <=3){
            BleManager.getInstance().sendSevenColor(p,false);
        }else
        {
            mIsRand = false;
            // The flag is true when count is even, which happens on every other call as count
            // cycles.
            if (count % 2 == 0){
                mIsRand = true;
            }
            BleManager.getInstance().sendSevenColor(p,mIsRand);
        }




        // Wraps count from 0 to 4 before the decrement, so it cycles 3, 2, 1, 0. A larger value
        // left by another method counts down from there.
        if (count <= 0){
            count = 4;
        }
        count--;
    }

    public static void setColorByfft(byte[] input, String macAddress, AudioManager audioManager){
        if (audioManager!=null){
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取系统最大音量
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Sends the volume as a percent. Example: volume 7 of 15 gives 46. With zero volume,
            // count climbs 1, 2, 3, so two zero values are sent and then sending stops until the
            // volume is nonzero again.
            int p =  (currentVolume == 0 ? 0 :(int) (currentVolume*100f/maxVolume));
            if (p<=0){
                count ++;
            }else{
                count = 0;
            }
            if (count < 3) {
                BleManager.getInstance().sendSevenColor(p, true);
            }
        }else {
            BleManager.getInstance().sendSevenColor(0, false);
        }

    }
    /**
     * 根据分贝级别最多100
     * @param input
     * @param macAddress
     */
    public static void setColorByWave(byte[] input, String macAddress, AudioManager audioManager){
        float multiplier = 1f;
        if (audioManager!=null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取系统最大音量
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
           // The inverse ratio (max/current) boosts the spread at low volume, for example 15/5 =
           // 3. Zero volume gives 0, so brightness is 0.
           multiplier = currentVolume == 0 ? 0 : maxVolume * 1.0f / currentVolume;
        }
        int[] data = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            data[i] = input[i] & 0xff;
        }
        Arrays.sort(data);
        // After mapping the samples to 0..255 and sorting, this takes the third smallest minus the
        // third largest, which drops two extremes at each end. input needs at least 3 elements.
        int num = (data[2] - data[data.length - 3]);
        int p = (int) (Math.abs(num) * multiplier );
        //y = 0.0183x^2-0.2167x
        p = (int) (p * 100.0 /180);
        if (p > 100){
            p = 100;
        }
        // The quadratic keeps low p near 0 and grows faster above it. p = 100 gives 161, p = 50
        // gives 35, and p = 10 gives -0.33, which the cast truncates to 0.
        int brightness = (int) (0.018333333333333333*p*p - p*0.21666666666666667);
        BleManager.getInstance().setColor(macAddress,brightness);
        lastSendPercent = p;
    }


    private void setColorByFFT(byte[] buf){
        int n = buf.length;

        byte[] fftBuf = new byte[(n / 2) + 1];
        fftBuf[0] = (byte) Math.abs(buf[0]);

        int rval = 1;
        int ival = 2;

        while (ival < n) {
            // The same pairing as in setColor, but into a local byte array that starts with
            // |buf[0]|. Magnitudes above 127 wrap when cast.
            fftBuf[rval] = (byte) Math.hypot(buf[ival], buf[ival + 1]);
            ival += 2;
            rval++;
        }
    }

    /**
     * data 为 16 位采样数据, bitsPerSample=16
     */
    public static void setAudiofft(byte[] data, String macAddress){
            long v = 0;
            short[] array = new short[data.length >> 1];
            for (int i = 0; i < array.length; i++) {
                // Each sample is big-endian: the high byte keeps its sign and the low byte is
                // masked. A trailing odd byte is dropped. A square is at most 2^30, so the int
                // product cannot overflow.
                array[i] = (short) ((data[i << 1]<<8) | (data[(i << 1) + 1] & 0xff));
                v +=  array[i] * array[i];
            }
            double s = (v / (double) array.length);
        if (array.length > 0) {
            // Mean power converted to decibels, with negatives set to 0. Example: every sample
            // 1000 gives a mean of 1e6, which is 60 dB.
            int db = (int) (10 * Math.log10(s));
            if (db <= 0) {
                db = 0;
            }
            setAudiofft(db,macAddress);
        }
    }
    public static void setAudiofft(short[] array, String macAddress){
        long v=0;
        for (int i = 0; i < array.length; i++) {
            v +=  array[i] * array[i];
        }
        // The sum is divided by the fixed 1080.0 and not by the sample count, and the result is
        // not clamped. An all-zero array gives log10(0) = -infinity, which the cast turns into
        // Integer.MIN_VALUE, so it takes the quiet branch.
        int db = (int) (10* Math.log10(v / 1080.0));
        setAudiofft(db,macAddress);
    }


    private static int lastdb = -1;//上一个分贝
    private static boolean isHigh;//突出
    private static int times;//三次 变一次
    private static boolean isColor;
    private static int percenttimes;
    private static int percentfive;
    private static int dbdouble;
    public static void setAudiofft(int db, String macAddress) {
        // The jump test runs only once there is a reference level. A rise of 30 dB or more marks
        // the input as prominent; a fall of more than 30 dB clears the mark, and so does db below
        // 40.
        if (lastdb!=-1){
            if (db-lastdb>=30){//如果大于上一次的分贝 30，则为突出
                isHigh = true;
            }else if (lastdb-db > 30){
                isHigh = false;
            }

        }

        // A db on an exact edge that no branch covers, such as 40 here or 63 to 65 in the other
        // table, leaves percent at its previous value.
        if (!isHigh&&db<=80) {//不突出 且分贝不大于 80
            if (db<40){
                isHigh = false;
                percent = 1;
            }else if (db>40&&db<=50){
                percent = 1;
            }else if (db>50&&db<=55){
                percent = 23;
            }else if (db>55&&db<=60){
                percent = 1;
            }else if (db>60&&db<=65){
                percent = 23;
            }else if (db>65&&db<=71){
                percent = 1;
            }else if (db>71&&db<=74){
                percent = 2;
            }else if (db>74&&db<=76){
                percent = 23;
            }else if (db>76&&db<=78){
                percent = 5;
            }else if (db>78&&db<=81){
                percent = 23;
            }

        }else {
            //突出 或者 分贝大于 80
            if (db<40){
                isHigh = false;
                percent = 1;
            }else if (db>40&&db<=48){
                // Toggles between 5 and 20 while db keeps falling. With lastdb at -1, any db in
                // the next ranges counts as a rise of more than 20, so it gives 80.
                if (percent == 5 && db < lastdb){
                    percent = 20;
                }else{
                    percent = 5;
                }
            }else if (db>48&&db<=55){
                if (db - lastdb >20){
                    percent = 80;
                }else {
                    percent = 15;
                }

            }else if (db>55&&db<=57){
                percent = 2;

            }else if (db>57&&db<=60){
                percent = 10;
            }else if (db>60&&db<=61){
                percent = 30;
            }else if (db>61&&db<=62){
                if (db - lastdb >20){
                    percent = 80;
                }else {
                    percent = 30;
                }
            }else if (db>65&&db<=67){
                if (percent == 5 && db < lastdb){
                    percent = 15;
                }else{
                    percent = 5;
                }

            }else if (db>67&&db<=69){
                percent = 20;

            }else if (db>69&&db<=70){
                if (percent == 5 && db < lastdb){
                    percent = 10;
                }else{
                    percent = 5;
                }
            }else if (db>70&&db<=71){
                setPercent(db,50);

            }else if (db>71&&db<=73){
                setPercent(db,60);

            }else if (db>73&&db<=74){
                if (percent == 5 && db <= lastdb){
                    percent = 30;
                }else{
                    percent = 5;
                }

            }else if (db>74&&db<=75){
                setPercent(db,70);

            }else if (db>75&&db<=76){
                setPercent(db,80);

            }else if (db>76&&db<=77){
                setPercent(db,100);

            }else if (db>77&&db<=78){
                percent = 5;

            }else if (db>78&&db<=79){
                setPercent(db,100);

            }else if (db>79&&db<=80){
                setPercent(db,80);

            }else if (db>80&&db<=82){
                setPercent(db,100);

            }else if (db>82&&db<=84){
                setPercent(db,90);

            }else if (db>84&&db<=86){
                percent = 5;

            }else if (db>86){
                setPercent(db,100);

            }
        }
        // Above 20 dB, every third call checks for a stuck output: 100 held too long drops to 5,
        // and 5 held twice becomes 15, before the percent is sent. lastdb and lastpercent update
        // only on these checks.
        if (db > 20) {
            times++;
            isColor =!isColor;
            if (times >= 3) {//三次检查一次
                times = 0;
                if (percent == lastpercent && lastpercent == 100) {//相同的值  且为 100  时检查  相同的值大于 2次 就变为5
                    // Checks first and then increments, so the third matching check at 100 forces
                    // 5 and the count restarts at 1. These counters are not cleared when a check
                    // does not match.
                    if (percenttimes >= 2) {
                        percent = 5;
                        percenttimes = 0;
                    }
                    percenttimes++;
                } else if (percent == lastpercent && lastpercent == 5){
                    // The second matching check at 5 raises the output to 15.
                    percentfive++;
                    if (percentfive >= 2){//相同的值  且为 5  时检查  相同的值大于 2次 就变为15
                        percent = 15;
                        percentfive = 0;
                    }
                }
                lastdb = db;
                lastpercent = percent;
            }

        }else{//如果没声音了  上个分贝=-1 is==false
            // Resets the reference so that the next loud call skips the jump test. times is not
            // reset.
            lastdb = -1;
            isHigh = false;
        }
        Log.e("cxj", "setAudiofft: "+percent);
        BleManager.getInstance().sendSevenColor(percent,true);
    }
    private static int lastpercent;
    private static void setPercent(int db,int p){
        // Forces 5 when the last checked percent was 100, db has not fallen below lastdb, and at
        // least two table values have been set since the last reset. Example: lastpercent 100,
        // lastdb 75, db 77 and dbdouble 2 give 5.
        if (lastpercent == 100 && db >= lastdb && dbdouble >= 2){
            dbdouble = 0;
            percent = 5;
        }else{
            percent = p;
            dbdouble++;
        }
    }
}
