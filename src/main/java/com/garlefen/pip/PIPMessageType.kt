package com.garlefen.pip

/**
 * Types of messages broadcast to a PIP activity.
 * */

enum class PIPMessageType {
  START_PIP,
  CLOSE_PIP,
  UPDATE_PIP_BUTTONS
}
