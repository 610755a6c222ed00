/*
 * Serves a read-only virtual tree of JVM runtime information. The root holds a fixed set of
 * entries, and /threads mirrors the live thread-group hierarchy. The constructor resolves a
 * /threads/ path into a group (tg) and an optional thread (th). exists, isDirectory, list and
 * getInputStream all branch on that pair. Content is rebuilt from current state on every
 * getInputStream call, and getLength builds the content to measure it. Every write operation
 * returns false or null.
 */
package jvs.vfs.proc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import jvs.vfs.FileSystem;
import jvs.vfs.IFileBaseImpl;

/**
 * File Interface Implementation for Operating System related
 * information, e.g. system properties, memory info, etc.
 */
public class ProcFileImpl extends IFileBaseImpl {
    /**
     * These are the root entries; exists matches paths exactly against them, and listing "/"
     * returns this array.
     */
    private static final String[] filelist = {
        "/filesystems", "/mounts", "/properties", "/meminfo", "/cpuinfo",
        "/uptime", "/version", "/threads"
    };
    
    /**
     * Non-null when a /threads/ path resolved: tg alone means the path names a group (a
     * directory); tg plus th means it names a thread (a file).
     */
    private ThreadGroup tg = null;
    private Thread th = null;
    
    
    /**
     * Contructor
     */
    public ProcFileImpl(URI uri) {
        super(uri);
        // Only paths below /threads are resolved here; "/threads" itself has no trailing slash and
        // is handled by the fixed entries and path checks.
        if (uri.getPath().startsWith("/threads/")) {
            ThreadGroup top = findTopThreadGroup();
            String name = getName();
            // First the whole path is matched as a group path; for example, /threads/system/main
            // matches group main whose parent is system.
            tg = findThreadGroup(uri.getPath(), top);
            
            if (tg == null) {
                // maybe 'name' is a thread name:
                tg = findThreadGroup(getParent(), top);
            }
            // When the matched group's own name equals the last segment, the path names the group
            // itself and th stays null. So a thread named like its group resolves as the group.
            // A last segment naming no thread of the parent group names nothing.
            if (tg != null && !tg.getName().equals(name)) {
                // Only the group's direct threads are searched, so the thread must sit immediately
                // under the matched group.
                th = findThread(name, tg);
                // Clearing tg makes exists report false and keeps isDirectory from treating the
                // path as a group.
                if (th == null) tg = null;
            }
        }
    }
    
    
    /**
     * The tree is read-only: create, delete, mkdir, move and getOutputStream all refuse.
     */
    public boolean create() {
        return false;
    }
    public boolean delete() {
        return false;
    }
    public boolean exists() {
        if (uri.getPath().equals("/")) {
            return true;
        }
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].equals(uri.getPath())) {
                return true;
            }
        }
        // Existence below /threads depends only on whether the constructor resolved a group,
        // because tg is cleared when a named thread is absent.
        String p = uri.getPath();
        if (p.startsWith("/threads/")) {
            if (tg != null) return true;
            else return false;
        }
        return false;
    }
    /**
     * Every call builds new content from current state, so two reads can differ. Text is encoded
     * with the platform default charset.
     */
    public InputStream getInputStream() {
        String p = uri.getPath();
        FileSystem fs = FileSystem.getFileSystem();
        if (p.equals("/filesystems")) {
            Properties map = fs.getFsmap();
            ArrayList al = new ArrayList();
            
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry)it.next();
                // Each entry becomes a "key value" line; format sorts the lines, so their order
                // does not depend on map iteration.
                al.add(me.getKey().toString()+" "+me.getValue().toString());
            }
            return new ByteArrayInputStream(format(al).getBytes());
        
        } else if (p.equals("/mounts")) {
            Map map = fs.getMountpoints();
            ArrayList al = new ArrayList();
            
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry)it.next();
                // Only the mount values are listed; the keys are dropped.
                al.add(me.getValue().toString());
            }
            return new ByteArrayInputStream(format(al).getBytes());
        
        } else if (p.equals("/properties")) {
            Map map = x.java.lang.System.getProperties();
            ArrayList al = new ArrayList();
            
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry)it.next();
                al.add(me.getKey().toString()+"="+me.getValue().toString());
            }
            return new ByteArrayInputStream(format(al).getBytes());
        
        } else if (p.equals("/meminfo")) {
            Runtime rt = Runtime.getRuntime();
            
            StringBuffer sb = new StringBuffer();
            sb.append("Max Mem: "+rt.maxMemory()+"\n");
            sb.append("Total Mem: "+rt.totalMemory()+"\n");
            sb.append("Free Mem: "+rt.freeMemory()+"\n");
            return new ByteArrayInputStream(sb.toString().getBytes());
        
        } else if (p.equals("/cpuinfo")) {
            return new ByteArrayInputStream(
                ("Available Processors: "+Runtime.getRuntime().availableProcessors()).getBytes()
            );
        } else if (p.equals("/uptime")) {
            // The value is taken as epoch milliseconds and printed as a Date, so the text shows a
            // start time rather than an elapsed duration.
            long ut = FileSystem.getFileSystem().getUptime();
            return new ByteArrayInputStream(
                ("System is up since: "+new Date(ut)).getBytes()
            );
        } else if (p.equals("/version")) {
            return new ByteArrayInputStream(FileSystem.getFileSystem().getVersion().getBytes());
            
        } else if (th != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("Name: "+th.getName()+"\n");
            sb.append("Group: "+th.getThreadGroup().getName()+"\n");
            sb.append("Priority: "+th.getPriority()+"\n");
            sb.append("Alive: "+th.isAlive()+"\n");
            sb.append("Daemon: "+th.isDaemon()+"\n");
            sb.append("Interrupted: "+th.isInterrupted()+"\n");
            return new ByteArrayInputStream(sb.toString().getBytes());
        
        } else {
            return null;
        }
    }
    
    private String format(ArrayList al) {
        // Sorts the caller's list in place by natural String order, then joins the lines, each one
        // ending in a newline.
        Collections.sort(al);
        StringBuffer sb = new StringBuffer();
        for (Iterator it = al.iterator(); it.hasNext();) {
            sb.append(it.next()+"\n");
        }
        return sb.toString();
    }
    
    public OutputStream getOutputStream() {
        return null;
    }
    public boolean isDirectory() {
        // The root, /threads and resolved groups are directories; a resolved thread (tg and th
        // both set) is a file.
        String p = uri.getPath();
        if (p.equals("/")) {
            return true;
        } else if (p.equals("/threads")) {
            return true;
        } else if ((tg != null) && (th == null)) {
            return true;
        } else {
            return false;
        }
    }
    public String[] list() {
        String p = uri.getPath();
        if (p.equals("/")) {
            return filelist;
        } else if (p.equals("/threads")) {
            // This local hides the field, and /threads lists only the single top-level group.
            ThreadGroup tg = findTopThreadGroup();
            return new String[] { tg.getName() };
        } else if ((p.startsWith("/threads/")) && (tg != null)) {
            ArrayList list = new ArrayList();
            // Arrays are sized from active-count estimates, and enumerate without recursion fills
            // only direct children. Slots left empty because groups or threads ended meanwhile
            // stay null and are skipped.
            ThreadGroup[] tga = new ThreadGroup[tg.activeGroupCount()];
            tg.enumerate(tga, false);
            for (int i = 0; i < tga.length; i++) {
                if (tga[i] != null) list.add(tga[i].getName());
            }
            Thread[] ta = new Thread[tg.activeCount()];
            tg.enumerate(ta, false);
            for (int i = 0; i < ta.length; i++) {
                if (ta[i] != null) list.add(ta[i].getName());
            }
            return (String[])list.toArray(new String[0]);
        } else {
            return null;
        }
    }
    private ThreadGroup findTopThreadGroup() {
        // Climbs parents until one is null, so the result is the root of the JVM's thread-group
        // tree.
        ThreadGroup top = Thread.currentThread().getThreadGroup();
        while (top.getParent() != null) top = top.getParent();
        return top;
    }
    private ThreadGroup findThreadGroup(String path, ThreadGroup top) {
        // Compares full paths from buildPath, first the top group and then every descendant, since
        // recursive enumeration is on. The loop stops at the first null because enumerate fills
        // slots from the start.
        String p = buildPath(top);
        if (p.equals(path)) return top;
        ThreadGroup[] ta = new ThreadGroup[top.activeGroupCount()];
        top.enumerate(ta, true);
        for (int i = 0; i < ta.length && ta[i] != null; i++) {
            p = buildPath(ta[i]);
            if (p.equals(path)) return ta[i];
        }
        return null;
    }
    private String buildPath(ThreadGroup group) {
        // Names are prefixed while climbing to the root; for main under system this yields
        // "/system/main", returned as "/threads/system/main".
        StringBuffer sb = new StringBuffer("/"+group.getName());
        while (group.getParent() != null) {
            group = group.getParent();
            sb.insert(0, "/"+group.getName());
        }
        return "/threads"+sb.toString();
    }
    private Thread findThread(String name, ThreadGroup tg) {
        // Only direct threads of the group are checked, and the first one with a matching name
        // wins when names repeat.
        Thread[] ta = new Thread[tg.activeCount()];
        tg.enumerate(ta, false);
        for (int i = 0; i < ta.length; i++) {
            if ((ta[i] != null) && (name.equals(ta[i].getName()))) return ta[i];
        }
        return null;
    }
    public boolean mkdir() {
        return false;
    }
    public boolean move(URI uri) {
        return false;
    }
    public long getLength() {
        // Length equals the size of freshly generated content. Every branch that returns content
        // yields a ByteArrayInputStream; a path without content has no length (-1).
        ByteArrayInputStream is = (ByteArrayInputStream)getInputStream();
        // For a freshly built ByteArrayInputStream, available() is its whole byte count; for
        // example, "Available Processors: 8" gives 23.
        return is == null ? -1 : is.available();
    }
}
