package app.view.click

typealias ViewClickBinder = app.common.view.ViewClickBinder
