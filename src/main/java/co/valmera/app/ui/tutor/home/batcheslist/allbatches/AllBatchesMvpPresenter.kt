/*
 * Declares a presenter type over view V that adds no members to MvpPresenter2.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import co.valmera.app.ui.base.MvpPresenter2

interface AllBatchesMvpPresenter<V> : MvpPresenter2<V>{}
