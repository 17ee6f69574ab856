package kr.or.jaldavo.ebookread;
import android.app.*; import android.content.Intent; import android.os.Bundle; import android.widget.*;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.*;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(shadows={RealTabHost.Host.class, RealTabHost.Spec.class})
public class TmpExpStart {
  public static class A extends Activity {
    protected void onCreate(Bundle b) { super.onCreate(b); setContentView(R.layout.main);
      TabHost th=(TabHost)findViewById(android.R.id.tabhost); LocalActivityManager m=new LocalActivityManager(this,false);
      th.setup(m); m.dispatchCreate(b);
      for (int i=0;i<3;i++){ TextView t=new TextView(this); t.setText("t"+i);
        try { th.addTab(th.newTabSpec("x"+i).setIndicator(t).setContent(new Intent(this, OOOActivity.class))); } catch(Throwable e){ e.printStackTrace(System.out);} 
        System.out.println("tabs "+th.getTabWidget().getChildCount()+" "+th.getTabWidget().getTabCount());}
    } }
  public static class B extends Activity { protected void onCreate(Bundle b){ super.onCreate(b); TextView t=new TextView(this); t.setText("B!"); setContentView(t);} }
  @Test public void t() { Robolectric.buildActivity(A.class).setup(); }
}
