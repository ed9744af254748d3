/*
 * Picks a cache directory for downloaded files and maps each URL to a file inside it.
 */
package net.weldabex;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public FileCache(Context context){
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir=new File(Environment.getExternalStorageDirectory(),"LilyCache");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    /**
     * The name is the decimal hashCode, which can be negative, so two URLs with equal hashes share
     * a file; the file itself is not created.
     */
    public File getFile(String url){
        //Files are identified by the hash code of the url
        String filename=String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
        
    }
    
    /**
     * Deletes only top-level files; listFiles returns null when the directory is missing or
     * unreadable.
     */
    public void clear(){
        File[] files=cacheDir.listFiles();
        if(files==null)
            return;
        for(File f:files)
            f.delete();
    }

}
