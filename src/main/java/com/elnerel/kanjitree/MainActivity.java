package com.elnerel.kanjitree;

import android.os.Bundle;
import android.widget.EditText;

import com.elnerel.engine.EngineActivity;
import com.elnerel.engine.EngineSurfaceView;

/**
 * The launcher: loads the engine library and hands the layout's views to EngineActivity before the
 * first resume.
 */
public class MainActivity extends EngineActivity
{
	static
	{
		System.loadLibrary("engine");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSurfaceView((EngineSurfaceView)findViewById(R.id.surface_view));
		setEditText((EditText)findViewById(R.id.text_field));
	}
}
