/*
 * Registers one Logger adapter once the parent class's onCreate has run, so log calls anywhere in
 * the app go to Android's log under the GoPlus tag.
 */
package cn.pelmeno.plus;

import cn.a.a.AppContext;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class GoPlusApplication extends AppContext {

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
    }

    private void initLogger() {
        // Turning off thread info and setting the method count to zero leaves each entry with only
        // its message, with no stack lines printed.
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(1)
                .tag("GoPlus")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(config));
    }
}
