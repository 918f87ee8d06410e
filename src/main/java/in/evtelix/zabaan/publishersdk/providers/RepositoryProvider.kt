/*
 * Holds one process-wide PublisherRepository, created on the first provideRepository call.
 */
package `in`.evtelix.zabaan.publishersdk.providers

import `in`.evtelix.zabaan.publishersdk.data.PublisherRepository

object RepositoryProvider {
    /**
     * lazy is synchronized by default, so concurrent first calls still build only one service.
     */
    private val repository by lazy {
        PublisherRepository(
            NetworkProviders.provideService()
        )
    }

    internal fun provideRepository(): PublisherRepository {
        return this.repository
    }

}
