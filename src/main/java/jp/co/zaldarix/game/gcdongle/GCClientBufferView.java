/*
 * Wraps a GL surface whose renderer passes every surface event to GCRender: init when the surface
 * is created, the new size when it changes, and one render call per frame.
 */
package jp.co.zaldarix.game.gcdongle;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.zaldarix.game.nativeInterface.GCRender;

/**
 * Shows the streamed game: the native client draws each frame when the view is asked to render.
 */
public class GCClientBufferView extends GLSurfaceView {

	public GCClientBufferView(Context context) {
		super(context);
	}

	public void startRenderer() {
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GCRender.init();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GCRender.resizeScreen(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GCRender.render();
			}
		});
		// GLSurfaceView takes a render mode only after a renderer is set; in this mode a frame is
		// drawn only on request or when the surface is created or resized.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void exitView() {
		onPause();
	}
}
