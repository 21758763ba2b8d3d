/*
 * Static wrapper for three native rendering calls; extending GCLibrary makes first use load
 * gcclient, and each method forwards its arguments without checks.
 */
package jp.co.zaldarix.game.nativeInterface;

public class GCRender extends GCLibrary {
	// 外部からこのクラスを生成されないように限定
	private GCRender() {}

	// 初期化
	public static void init() {
		gc_init();
	}

	// スクリーンのリサイズ
	public static void resizeScreen(int width, int height) {
		gc_resize_screen(width, height);
	}

	// 描画
	public static void render() {
		gc_render();
	}

	// native
	private static native void gc_init();
	private static native void gc_render();
	private static native void gc_resize_screen(int width, int height);
}
