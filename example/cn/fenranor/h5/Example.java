package cn.fenranor.h5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A try of the plug-in as the page's script uses it: the host loads it and calls a few actions by name; each callback
 *  is printed as the page gets it. Run it with: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.call("regist", "alice", "secret");
        host.call("regist", "alice", "secret");
        host.call("login", "alice", "wrong");
        host.call("login", "alice", "secret");
        host.call("getConversations");
        host.call("logout");
    }
}
