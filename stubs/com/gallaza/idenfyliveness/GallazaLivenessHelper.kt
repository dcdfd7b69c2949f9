// Stand-in for the optional liveness module's marker class: the SDK looks it up by name to learn
// that the module is there and creates it with no arguments; nothing else of it is used.
package com.gallaza.idenfyliveness

class GallazaLivenessHelper
