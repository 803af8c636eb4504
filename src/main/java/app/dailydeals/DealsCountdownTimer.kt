package app.dailydeals

/**
 * The daily deals loader's countdown: it runs while the loader is started, and when the earliest
 * deal expires the loader's content is marked changed, so the deals are fetched again.
 */
class DealsCountdownTimer(val loader: DailyDealsLoader) : CountdownTimer()
