/*
 * The four states a sprint can be in; only Finished and Eliminated count as over.
 */
package io.evnonix.core.chain

enum class SprintStatus {
    Active, Finished, Eliminated, Quit;
}
