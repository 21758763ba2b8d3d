/*
 * Loads the native library gcclient once, on first initialization of this class or any subclass,
 * for the subclasses' native methods.
 */
package jp.co.zaldarix.game.nativeInterface;

public class GCLibrary {
	private static final String MODULE_NAME = "gcclient";

	static {
		try {
			System.loadLibrary(MODULE_NAME);
		} catch(NoClassDefFoundError e) {
			// GCAudioThreadが見つからないエラーのみ無視する
			if (!e.getMessage().endsWith("GCAudioThread"))
				throw e;
		}
	}

	// 外部からこのクラスを生成されないように限定
	protected GCLibrary() {}
}
