package activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Базовая активность: диалоги и пикеры приложения показываются от неё
 */
abstract class BaseActivity : AppCompatActivity()
