/*
 * Logging hook whose log method discards its arguments, so calls have no effect.
 */
package jp.ne.telrabex.atadkit.tool;

/**
 * ログ出力用のクラス。出力は行わない。
 *
 */
public class DebugLog {
    
    public static void log(Object target, String message) {
    }

}
