package com.alneren.video.csl
