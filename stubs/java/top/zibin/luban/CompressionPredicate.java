// Stand-in for the Luban compressor (not served by any registry here): which paths to compress.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
