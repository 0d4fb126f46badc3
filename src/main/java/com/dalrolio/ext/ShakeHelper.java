/*
 * Watches the accelerometer and passes each detected shake to native code through
 * onAndroidCallback. setShaker builds a SensorManagerHelper, whose constructor registers it for
 * sensor events, then attaches a listener that makes the native call. Only one helper is kept, in
 * a static field, and the previous one is unregistered before it is replaced.
 */
package com.dalrolio.ext;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ShakeHelper {
	public interface OnShakeListener {
	    public void onShake();
	}
	
	/**
	 * Implemented in native code; called once for each shake detected.
	 */
	public static native void onAndroidCallback();
	
	/** the listener registered last; a new setShaker unregisters it first */
	private static SensorManagerHelper sensorHelper;
	
	public void setShaker(Context c) {
	    	if (sensorHelper != null)
	    		sensorHelper.stop();
	    	sensorHelper = new SensorManagerHelper(c);
	    	sensorHelper.setOnShakeListener(new OnShakeListener() {
	    		public void onShake() {
		    		onAndroidCallback();
		    		Log.d("debug", "Shake");
		        }
	    	});
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing ShakeHelper, which is why
	 * setShaker is an instance method.
	 */
	public class SensorManagerHelper implements SensorEventListener {
	    private Context context;
	    private SensorManager sensorManager;
	    private Sensor sensor;
	    private float lastX;
	    private float lastY;
	    private float lastZ;
	    private static final int UPTATE_INTERVAL_TIME = 70;
	    private static final int SPEED_SHRESHOLD = 3000;
	    private long lastUpdateTime;
	    private OnShakeListener onShakeListener;

	    public SensorManagerHelper(Context c){
	        this.context = c;
	        start();
	    }
	    
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    @Override
	    public void onSensorChanged(SensorEvent event) {
	        long currentUpdateTime = System.currentTimeMillis();
	        long timeInterval = currentUpdateTime - lastUpdateTime;
	        // Samples arriving within 70 ms of the last accepted one are dropped, so timeInterval
	        // is at least 70 and the division below never divides by zero.
	        if (timeInterval < UPTATE_INTERVAL_TIME) return;
	        lastUpdateTime = currentUpdateTime;

	        //得到x,y,z三个轴向的加速度查看
	        float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];
	        //进行数据计算
	        float deltaX = x - lastX;
	        float deltaY = y - lastY;
	        float deltaZ = z - lastZ;
	        lastX = x;
	        lastY = y;
	        lastZ = z;
	        // Speed is the change in the acceleration vector per millisecond, times 10000; for
	        // example, a change of 21 m/s² over 70 ms gives 21 / 70 * 10000 = 3000, exactly the
	        // threshold. The first event compares against zeroed values, but its interval since
	        // time zero is so large that its speed is near zero.
	        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
	        // 当速度达到阈值，则认为手机正在晃动
	        if (speed >= SPEED_SHRESHOLD) {
	            onShakeListener.onShake();
	        }
	    }
	    
	    public void setOnShakeListener(OnShakeListener listener) {
	        onShakeListener = listener;
	    }
	    
	    /**
	     * Without a sensor service or an accelerometer, nothing is registered and no shake is ever
	     * reported; SENSOR_DELAY_GAME asks for a fairly fast sampling rate.
	     */
	    public void start() {
	        // 获得传感器管理器
	        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	        if (sensorManager != null) {
	            // 获得加速度传感器 
	            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        }
	        // 注册监听器
	        if (sensor != null) {
	            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	        }
	    }
	    
	    public void stop() {
	        sensorManager.unregisterListener(this);
	    }
	 
	}

}
