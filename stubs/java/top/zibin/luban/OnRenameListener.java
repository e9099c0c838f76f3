// Stand-in for the Luban compressor (not served by any registry here): names a compressed file.
package top.zibin.luban;

public interface OnRenameListener {

    String rename(String filePath);
}
