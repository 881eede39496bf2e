package cn.pelmeno.plus;

import cn.base.app.AppContext;

import com.c.a.f;
import com.c.a.h;

public class GoPlusApplication extends AppContext {

    @Override
    public void onCreate() {
        // The logger is set up once per process, after the base class setup has run.
        super.onCreate();
        initLogger();
    }

    private void initLogger() {
        h config = h.a()
                .a(false)
                .a(0)
                .b(1)
                .a("GoPlus")
                .a();
        f.a(new com.c.a.a_2(config));
    }
}
