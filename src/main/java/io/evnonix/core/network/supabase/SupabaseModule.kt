/*
 * Supplies the one SupabaseClient the remote data sources share: PostgREST only, on the OkHttp
 * engine, pointed at BuildConfig.SUPABASE_URL with the anon key. Its JSON ignores unknown keys,
 * because select=* returns columns the DTOs do not declare.
 */
package io.evnonix.core.network.supabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.evnonix.app.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.serialization.json.Json
import javax.inject.Singleton

/** The Supabase client, as a singleton. */
@Module
@InstallIn(SingletonComponent::class)
object SupabaseModule {
    @Provides @Singleton fun client(): SupabaseClient =
        createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
            httpEngine = OkHttp.create()
            defaultSerializer = KotlinXSerializer(Json { ignoreUnknownKeys = true })
            install(Postgrest)
        }
}
