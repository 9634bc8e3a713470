/*
 * Shows a GLES 2.0 surface that draws a LockScene with two textures made from the lock-screen
 * background, and turns touches into ripples. On surface creation the private renderer loads both
 * textures and resets the shared model matrix; on a size change it sets the projection and camera
 * and builds the scene; each frame it draws the scene between a GlMatrix push and pop. Lock events
 * resume or pause the GL thread.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockEventListener;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.LockManagerView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public final class LockScreenGLView extends GLSurfaceView implements LockEventListener { 
  LockScene scene;
	int frontTexture;
	int backTexture;
	private Bitmap cachedBitmap;
	private int surfaceWidth;
	private int surfaceHeight;

  @SuppressLint("NewApi")
  public LockScreenGLView(Context context) {
    super(context);
    setEGLContextClientVersion(2);
    renderer = new GLRenderer();
    setRenderer(renderer);
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  private GLRenderer renderer;
  private long lastTouchTime=0;
  /**
   * Touches that come sooner than this many milliseconds after the last one are dropped.
   */
  private long touchIntervalMs=100;
  private boolean touchEnabled=true;
  private int touchIndex=0;
  @Override
  public final boolean onTouchEvent( MotionEvent event ){
  	if (touchEnabled&& System.currentTimeMillis()-lastTouchTime>touchIntervalMs){
	  	float x = event.getX();
	    float y = event.getY();
	    // Coordinates are normalized to the view size, so a tap at x 540 in a 1080-wide view gives
	    // 0.5; slots 0 to 9 are reused in turn, overwriting the oldest ripple.
	    LockScene.ripplePool.ripples.get(touchIndex).update(x/getWidth(), y/getHeight(),System.currentTimeMillis());
	    touchIndex++;
	    if (touchIndex>=10)
	    	touchIndex=0;
  		lastTouchTime=System.currentTimeMillis();
  		requestRender();
  	}
  	return true;	
  }

  @Override
  protected final void onDetachedFromWindow() {
    onPause();
    super.onDetachedFromWindow();
  }
  public final void setOffsetY(float offsetY){
  	// Has no effect until onSurfaceChanged has built the scene.
  	if (scene!=null)
  		scene.ratio[1]=offsetY;
  }
  public final int loadTexture() {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		int h=textureHandle[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, h);
		// GLES 2.0 accepts textures whose sizes are not powers of two only with non-mipmap filters
		// and clamp-to-edge wrapping, which these settings give.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		Bitmap bitmap;
		// The first call uploads the full bitmap and keeps a processed quarter-size copy for the second call.
		if (null==cachedBitmap){
				bitmap = LockScreenUtils.loadBackground(getContext());
				// A 1080x1920 background gives a 270x480 copy.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/4, bitmap.getHeight()/4, true);
				cachedBitmap = LockScreenUtils.blurBitmap(scaled,getContext());
				// createScaledBitmap may return its source when the size is unchanged, and
				// recycling it then would free the bitmap before the upload below.
				if (scaled != bitmap)
					scaled.recycle();
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
		}
		else{
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, cachedBitmap, 0);
			cachedBitmap.recycle();
			cachedBitmap=null;
		}
		return h;
	}
  
  @Override
  public void onSelect( int which ) {
    this.setVisibility(View.GONE);
  }
  @Override
  public void onUnlock() {
    onPause();
  }
  @Override
  public void onLock() {
    onResume();
  }
  @Override
  public void onStateChanged( boolean pressed ){
  }
  @Override
  public void onViewAttached(LockManagerView view ) {
  }
  @Override
  public void onTouch( MotionEvent event ) {
    onTouchEvent( event );
  }
  private class GLRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onDrawFrame( GL10 unused ){
		 GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	    	// Saving and restoring the model matrix keeps changes made while drawing from carrying
	    	// over into the next frame.
	    	GlMatrix.pushModel();
	       GLES20.glEnable( GLES20.GL_DEPTH_TEST );
	       if( scene != null){
	        scene.draw(frontTexture,backTexture);
	       }
	       GLES20.glDisable( GLES20.GL_DEPTH_TEST );
	       GlMatrix.popModel();
    }
    @Override
    public void onSurfaceChanged( GL10 unused, int width, int height ){
      // The scene is rebuilt only on the first call or an actual size change, so repeated calls
      // with the same size keep the existing scene.
      if( scene == null || surfaceWidth != width || surfaceHeight != height ){
        GLES20.glViewport(0, 0, width, height );
        // For 1080x1920 the ratio is 0.5625, so the frustum spans -0.5625 to 0.5625 horizontally.
        float ratio = (float)width/height;
        GlMatrix.setFrustum(-ratio, ratio, -1, 1, 5, 100 );
        GlMatrix.setLookAt(0, 0, 10, 0, 0, 0, 0, 1, 0 );
        surfaceWidth = width;
        surfaceHeight = height;
        // Must come after the frustum and camera are set, since it inverts their product; its x
        // and z feed the scene.
        float[] origin = GlMatrix.unprojectPoint();
        scene = new LockScene( LockScreenGLView.this, width, height, origin[0], origin[2], touchEnabled );
      }
    }
    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
      GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
      frontTexture= loadTexture();
      // The call order matters: the first loadTexture uploads the full background, and the second
      // uploads the blurred quarter-size copy that the first kept.
      backTexture = loadTexture();
      GLES20.glDisable( GLES20.GL_CULL_FACE );
      GlMatrix.resetModel();
    }
  }
}
