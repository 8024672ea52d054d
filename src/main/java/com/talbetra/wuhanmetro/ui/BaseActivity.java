package com.talbetra.wuhanmetro.ui;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talbetra.wuhanmetro.util.MetroApplication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class BaseActivity extends FragmentActivity {
	/**
	 * 在Activity切换屏幕方向时 先调用 onConfigurationChanged 可在 此方法里赋值true,此值 会在
	 * 控制 Activity 里的控件初始化时的 用于数据加载判断的 如果 初始化之后已经赋值给控件 则在下面 调用方法即可
	 * 
	 */
	public boolean onrotaion=false;
	/**
	 * 创建ANNOTATION注解 如果有 标示了此 ANNOTATION 的 View 都将调用 findViewById方法 赋值给本类 含有
	 * ViewId 成员属性 1.Target 注解 ： 此 ANNOTATION 可以用在 属性 或 类 上 2. Retention 注解：
	 * 此 ANNOTATION 有效域是 运行时有效
	 */
	@Inherited
	@Target({ ElementType.FIELD, ElementType.TYPE })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ViewId {
		int value();
	}

	SQLiteDatabase db;

	/**
	 * 通过 MetroApplication 获取数据库
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use db only after calling super.onCreate.
		db = MetroApplication.getDatabase(this);
	}

	/**
	 * 在Activity 切换 屏幕方向时 先调用 onConfigurationChanged 可在此方法里赋值true,此值会在 控制
	 * Activity里的控件初始化时的用于数据加载判断的 如果初始化之后已经赋值给控件 则在下面
	 * 调用方法即可
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The flag belongs to this activity, so a change it runs through leaves other screens'
		// setup alone; this is the only place that sets it.
		onrotaion = true;
	}

	/**
	 * 使用反射机制 找寻并给含有 ViewId的 view 执行 findViewById方法赋值
	 */
	protected void setControl() {
		// 使用 try catch捕获 IllegalAccessException 异常
		try {
			// getClass() gives the runtime subclass, and getDeclaredFields lists only fields
			// declared in that class, so @ViewId fields must be declared in the concrete activity.
			// Call this after setContentView, otherwise findViewById returns null.
			Class<? extends BaseActivity> clazz = this.getClass();
			// 获取此类中 声明的 属性的 数组遍历
			for (Field field : clazz.getDeclaredFields()) {
				// 设置此 field 可供调用访问
				field.setAccessible(true);
				// 如果此参与运算的 field 是 属于 View 的 继承类 则继续接下来的判断 否则 跳出 判断
				if (View.class.isAssignableFrom(field.getType())) {
					// 判断此 field 是否 含有 annotation 是否是 ViewId的类型 否则 返回 null
					ViewId viewId = field.getAnnotation(ViewId.class);
					// Only View-typed fields carrying the annotation are assigned; @ViewId on any
					// other field is ignored.
					if (viewId != null) {
						// 调用 findViewById方法的 代码实现 --R.id.viewId
						field.set(this, findViewById(viewId.value()));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
