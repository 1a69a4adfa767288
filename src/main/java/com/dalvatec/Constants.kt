package com.dalvatec
