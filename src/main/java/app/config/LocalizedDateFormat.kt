package app.config

import java.text.SimpleDateFormat
import java.util.Locale

/** Формат даты с названиями месяцев и дней на языке [locale] */
class LocalizedDateFormat(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(pattern, locale)
